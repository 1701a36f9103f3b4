package com.talrato.moment.model.chat;

import com.talrato.moment.sdk.model.message.UserMessageState;

/**
 * A chat of the older chat list: one conversation with a user, its last message and when it was
 * last read (the newer message service's conversation).
 */
public class Chat extends UserMessageState {

  public Chat(UserMessageState conversation) {
    super(conversation.user, conversation.updatedAt, conversation.message);
  }
}
