/*
 * A message of type UNKNOWN with no sender, whose id is taken from the current clock time.
 */
package com.talrato.moment.sdk.model.message;

public class UnknownMessage extends DomainMessage {

    public UnknownMessage(CharSequence text, long createdAt) {
        super(System.currentTimeMillis(), Type.UNKNOWN, null, text, createdAt);
    }
}
