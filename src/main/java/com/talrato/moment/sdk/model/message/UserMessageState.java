package com.talrato.moment.sdk.model.message;

import com.talrato.moment.sdk.model.User;
import com.google.common.base.MoreObjects;

public class UserMessageState {

    public User user;

    public DomainMessage message;

    public long updatedAt;

    public UserMessageState(User user, long updatedAt, DomainMessage message) {
        this.user = user;
        this.updatedAt = updatedAt;
        this.message = message;
    }

    public UserMessageState(User user) {
        this.user = user;
    }

    /**
     * Unread means the message is newer than updatedAt and its sent flag is false. It needs a
     * non-null message.
     */
    public boolean isUnread() {
        return updatedAt < message.createdAt && !message.isSent();
    }

    /**
     * Keeps updatedAt equal to the message time, so isNew is false right after.
     */
    public void setMessage(DomainMessage message) {
        this.message = message;
        this.updatedAt = message.createdAt;
    }

    /**
     * True when no message is set yet.
     */
    public boolean isNew() {
        return message == null || message.createdAt > updatedAt;
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests on user alone.
        return super.equals(o) || ((o instanceof UserMessageState) && ((UserMessageState) o).user.equals(this.user));
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .addValue(message)
                .add("updated_at", updatedAt)
                .add("user", user)
                .add("is_new", isNew())
                .toString();
    }
}
