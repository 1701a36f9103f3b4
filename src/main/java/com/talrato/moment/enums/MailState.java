/*
 * Mail sending states; fromOrdinal maps an ordinal back to its constant.
 */
package com.talrato.moment.enums;

public enum MailState {
    SENT,
    SENDING,
    PENDING;

    public static MailState fromOrdinal(int ordinal) {
        return MailState.values()[ordinal];
    }
}
