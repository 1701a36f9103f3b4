/*
 * Robolectric tests that drive the chat flow from the app's start. The first test starts the app
 * as a guest and puts it in the background. It hands the app a message intent carrying a parceled
 * user and resumes it. It then types and sends text, and polls the list through sent until the row
 * for that text shows as sent. The second test adds three timestamped messages to one chat state
 * through the message service, deletes the newest and checks the chat's message field.
 */
package com.talrato.moment.ui.messsage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talrato.moment.AppHarness;
import com.talrato.moment.R;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.sdk.model.message.DomainMessage;
import com.talrato.moment.sdk.model.message.UserMessageState;
import com.talrato.moment.service.core.MessageService;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.ui.profile.Steps;
import com.talrato.moment.widget.UserInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The chat job, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

  /** A message push opens the chat with its sender; a sent message reaches the server and shows as sent. */
  @Test
  public void messagePushOpensTheChatAndSends() {
    TalratoActivity activity = AppHarness.startAsGuest();
    ActivityController<TalratoActivity> controller = AppHarness.controller();
    User sender = Steps.newUser();

    // Pausing and stopping before newIntent delivers the intent as it would reach an app in the
    // background; start and resume then let the activity route it.
    controller.pause().stop();
    controller.newIntent(new Intent("action_message").putExtra("data", Parcels.wrap(sender)));
    controller.start().resume();
    // Both conditions must hold, so the view lookups below run only once a message page is on top
    // and resumed.
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof MessagePage && activity.findTopLayerFragment().isResumed());
    assertTrue(AppHarness.visibleTexts().contains(sender.uid));

    UserInputView input = AppHarness.view(activity, R.id.user_input);
    input.getEditText().setText("hello there");
    AppHarness.view(activity, R.id.button_send).performClick();
    RecyclerView list = AppHarness.view(activity, R.id.listview);
    AppHarness.waitFor(() -> sent(list, "hello there"));
  }

  /** Deleting a message of a chat leaves the chat's newest remaining message as its last. */
  @Test
  public void deletedMessageLeavesTheNewestAsTheLast() {
    MessageService messages = ServiceManager.getInstance(AppHarness.startAsGuest()).messages;
    User ann = new User("u-ann", "ann", "ann");
    UserMessageState chat = new UserMessageState(ann);
    // Timestamps 1000, 2000 and 3000 order the three messages, so deleting the 3000 one should
    // leave the 2000 one as the chat's message.
    DomainMessage first = new DomainMessage(1, DomainMessage.Type.TEXT, ann, "one", 1000L);
    DomainMessage second = new DomainMessage(2, DomainMessage.Type.TEXT, ann, "two", 2000L);
    DomainMessage third = new DomainMessage(3, DomainMessage.Type.TEXT, ann, "three", 3000L);
    messages.addMessage(chat, first);
    messages.addMessage(chat, second);
    messages.addMessage(chat, third);

    // The callback is empty and the assertion reads chat.message right after the call, with no
    // wait.
    messages.deleteMessage(chat, third, deleted -> { });
    assertEquals(second, chat.message);
  }

  /** The row of my message shows neither the sending spinner nor the retry alert. */
  private static boolean sent(RecyclerView list, String text) {
    // Only rows currently attached as children are scanned, so a row scrolled out of the list is
    // not found.
    for (int i = 0; i < list.getChildCount(); i++) {
      RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
      if (holder instanceof TextMessageSelfViewHolder) {
        TextMessageSelfViewHolder mine = (TextMessageSelfViewHolder) holder;
        // The first own row with this text decides; it counts as sent only when both the spinner
        // and the alert are GONE, so INVISIBLE still fails.
        if (text.contentEquals(mine.text.getText())) return mine.progressBar.getVisibility() == View.GONE && mine.alert.getVisibility() == View.GONE;
      }
    }
    // Also reached while no own row holds the text yet, so waitFor keeps polling.
    return false;
  }
}
