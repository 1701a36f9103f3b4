/*
 * A message with id 0, type UNKNOWN and the shared systemUser as sender.
 */
package com.talrato.moment.sdk.model.message;

public class SystemMessage extends DomainMessage {

    public SystemMessage(String text, long createdAt) {
        super(0, Type.UNKNOWN, systemUser, text, createdAt);
    }

}
