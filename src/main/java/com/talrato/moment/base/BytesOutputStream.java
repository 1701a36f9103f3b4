/*
 * Collects written bytes in its own array and mirrors both the array and the count into the
 * inherited buf and count fields, so inherited methods such as toByteArray and size see the same
 * data. toInputStream hands that array to a BytesInputStream without copying it.
 */
package com.talrato.moment.base;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class BytesOutputStream extends ByteArrayOutputStream
{
  protected byte[] buffer = null;
  protected int written = 0;

  public BytesOutputStream(int size)
  {
    written = 0;
    buffer = new byte[size];
    buf = buffer;
  }

  public BytesOutputStream()
  {
    this(5120);
  }

  private void ensureCapacity(int required)
  {
    if (required > buffer.length) {
      byte[] oldBuffer = buffer;
      // Grows to the larger of the need and double the size: from 5120, needing 6000 gives 10240,
      // while needing 12000 gives 12000.
      buffer = new byte[Math.max(required, buffer.length * 2)];
      buf = buffer;
      System.arraycopy(oldBuffer, 0, buffer, 0, oldBuffer.length);
    }
  }

  @Override
  final public void write(byte bytes[])
  {
    ensureCapacity(written + bytes.length);
    System.arraycopy(bytes, 0, buffer, written, bytes.length);
    written += bytes.length;
    count = written;
  }

  @Override
  final public void write(byte bytes[], int offset, int length)
  {
    ensureCapacity(written + length);
    System.arraycopy(bytes, offset, buffer, written, length);
    written += length;
    count = written;
  }

  @Override
  final public void write(int i)
  {
    ensureCapacity(written + 1);
    buffer[written++] = (byte)i;
    count = written;
  }

  @Override
  public void reset()
  {
    // Keeps the current array, so a reset stream reuses its grown capacity.
    written = 0;
    count = 0;
  }

  public InputStream toInputStream()
  {
    return new BytesInputStream(buffer, written);
  }
}
