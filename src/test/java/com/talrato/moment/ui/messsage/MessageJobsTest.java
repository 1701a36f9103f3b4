package com.talrato.moment.ui.messsage;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talrato.moment.AppHarness;
import com.talrato.moment.R;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.ui.profile.Steps;
import com.talrato.moment.widget.UserInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The chat job (N2), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

  /** N2: a message push opens the chat with its sender; a sent message reaches the server and shows as sent. */
  @Test
  public void messagePushOpensTheChatAndSends() {
    TalratoActivity activity = AppHarness.startAsGuest();
    ActivityController<TalratoActivity> controller = AppHarness.controller();
    User sender = Steps.newUser();

    controller.pause().stop();
    controller.newIntent(new Intent("action_message").putExtra("data", Parcels.wrap(sender)));
    controller.start().resume();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof MessagePage && activity.findTopLayerFragment().isResumed());
    assertTrue(AppHarness.visibleTexts().contains(sender.uid));

    UserInputView input = AppHarness.view(activity, R.id.user_input);
    input.getEditText().setText("hello there");
    AppHarness.view(activity, R.id.button_send).performClick();
    RecyclerView list = AppHarness.view(activity, R.id.listview);
    AppHarness.waitFor(() -> sent(list, "hello there"));
  }

  /** The row of my message shows neither the sending spinner nor the retry alert. */
  private static boolean sent(RecyclerView list, String text) {
    for (int i = 0; i < list.getChildCount(); i++) {
      RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
      if (holder instanceof TextMessageSelfViewHolder) {
        TextMessageSelfViewHolder mine = (TextMessageSelfViewHolder) holder;
        if (text.contentEquals(mine.text.getText())) return mine.progressBar.getVisibility() == View.GONE && mine.alert.getVisibility() == View.GONE;
      }
    }
    return false;
  }
}
