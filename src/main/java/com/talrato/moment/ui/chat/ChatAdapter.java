/*
 * Wraps ConversationAdapter for the chat list. The constructor hands the base a copy of the chats
 * and installs a listener. A message tap opens the chat with that message's user, a profile tap
 * opens that user's profile, and both are opened from the given fragment.
 */
package com.talrato.moment.ui.chat;

import com.talrato.moment.model.chat.Chat;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.message.UserMessageState;
import com.talrato.moment.ui.messsage.MessagePage;
import com.talrato.moment.ui.notification.ConversationAdapter;
import com.talrato.moment.ui.profile.ProfilePage;

import java.util.ArrayList;
import java.util.List;

/** The chat list's rows: a tap opens the chat, the avatar the chatter's profile. */
public class ChatAdapter extends ConversationAdapter {

  public ChatAdapter(ChatFragment fragment, List<Chat> chats) {
    // The copy means later changes to the caller's list do not reach the adapter.
    super(fragment, new ArrayList<>(chats));
    setListener(new Listener() {
      @Override
      public void onMessageClick(UserMessageState chat) {
        MessagePage.openChat(fragment, chat.user);
      }

      @Override
      public void onProfileClick(User user) {
        ProfilePage.open(fragment, user);
      }

      @Override
      public void onMessageDelete(UserMessageState chat) {
      }
    });
  }
}
