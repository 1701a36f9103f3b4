/*
 * Reads from a byte array without copying it, stopping at limit rather than at the array's end;
 * position only moves forward.
 */
package com.talrato.moment.base;

import java.io.InputStream;

public class BytesInputStream extends InputStream
{
  protected byte[] buffer;
  protected int limit;
  protected int position;

  public BytesInputStream(byte[] buffer, int limit)
  {
    this.buffer = buffer;
    this.limit = limit;
  }

  @Override
  final public int available()
  {
    return limit - position;
  }

  @Override
  final public int read()
  {
    // Masks to the range 0 to 255, so a stored byte of -1 reads as 255 and cannot be taken for end
    // of stream.
    return position < limit ? (int)buffer[position++] & 255 : -1;
  }

  @Override
  final public int read(byte bytes[], int offset, int length)
  {
    if (position >= limit) return -1;
    // With limit 10, position 8 and length 5, only 2 bytes are copied and 2 is returned.
    if (position + length > limit) length = limit - position;
    System.arraycopy(buffer, position, bytes, offset, length);
    position += length;
    return length;
  }

  @Override
  final public long skip(long l)
  {
    if (position + l > limit)
      l = limit - position;
    if (l < 0L)
      return 0L;
    position += l;
    return l;
  }
}
