package com.talrato.moment.app.component;

import android.content.Context;

import com.talrato.moment.model.chat.Chat;
import com.talrato.moment.sdk.model.message.UserMessageState;
import com.talrato.moment.service.core.ServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app-wide component of the older pages: the managers they reach through get(context), on the
 * newer services.
 */
public class AppComponent {
  private static AppComponent instance;

  public final ChatManager chatManager;

  private AppComponent(Context context) {
    chatManager = new ChatManager(context);
  }

  public static synchronized AppComponent get(Context context) {
    if (instance == null) instance = new AppComponent(context.getApplicationContext());
    return instance;
  }

  /** The user's chats: the message service's conversations. */
  public static class ChatManager {
    private final Context context;

    ChatManager(Context context) {
      this.context = context;
    }

    public List<Chat> getChats() {
      List<Chat> chats = new ArrayList<>();
      for (UserMessageState conversation : ServiceManager.getInstance(context).messages.getConversations()) {
        chats.add(new Chat(conversation));
      }
      return chats;
    }
  }
}
