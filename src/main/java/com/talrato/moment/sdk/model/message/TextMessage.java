/*
 * A message of type TEXT. The shorter constructors fill in default values and delegate to the full
 * constructor, which also sets sent.
 */
package com.talrato.moment.sdk.model.message;

import com.talrato.moment.sdk.model.User;

public class TextMessage extends DomainMessage {

    public TextMessage(User sender, CharSequence text) {
        this(System.currentTimeMillis(), sender, text, Long.MAX_VALUE, true);
    }

    /**
     * Uses message id 0.
     */
    public TextMessage(User sender, CharSequence text, long createdAt, boolean sent) {
        this(0L, sender, text, createdAt, sent);
    }

    public TextMessage(long messageId, User sender, CharSequence text, long createdAt, boolean sent) {
        super(messageId, Type.TEXT, sender, text, createdAt);
        this.sent = sent;
    }
}
