/*
 * Shows one chat's messages as rows of four kinds: a sent text bubble, a received text bubble with
 * the sender's avatar and name, a timestamp divider, and a fallback row for any other message.
 * onCreateViewHolder hands the view type from getItemViewType to createItemViewHolder, and
 * onBindViewHolder calls bindItem, which branches on the holder's class rather than the type
 * number. Each click listener is built once per adapter and attached when a holder is created. The
 * data each listener needs is put in view tags during binding. The hosting fragment must be a
 * MessagePage, because retry taps are cast to one and sent to its message menu.
 */
package com.talrato.moment.ui.messsage;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.message.DomainMessage;
import com.talrato.moment.sdk.model.message.TextMessage;
import com.talrato.moment.sdk.model.message.TimestampMessage;
import com.talrato.moment.ui.profile.ProfilePage;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppRecyclerView;

import java.util.List;

public class MessageAdapter extends AppRecyclerView.BaseListAdapter {

  private static final String TAG = "a";

  /**
   * Attached to the alert icon of sent bubbles; the message it acts on comes from the tag that
   * bindItem puts on that icon.
   */
  private final View.OnClickListener retryClickListener = this::retryMessage;
  private final View.OnClickListener profileClickListener = this::openProfile;

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    return createItemViewHolder(viewGroup, i);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder baseViewHolder, int i) {
    bindItem((AppRecyclerView.BaseViewHolder) baseViewHolder, i);
  }

  public MessageAdapter(Fragment fragment, List messages) {
    super(fragment, messages);
  }

  /**
   * Opens the page's message menu for the tagged message rather than resending directly. The tag
   * is refreshed on every bind, so a recycled row always points at its current message.
   */
  private void retryMessage(View view) {
    MessagePage page = (MessagePage) getFragment();
    page.showMessageMenu((DomainMessage) view.getTag());
  }

  /**
   * The user comes from the avatar's tag, which bindItem sets to the message sender.
   */
  private void openProfile(View view) {
    ProfilePage.open((LayerFragment) getFragment(), (User) view.getTag());
  }

  // view types: 16 own text, 17 other's text, 1 timestamp, 0 system
  @Override
  public int getItemViewType(int position) {
    DomainMessage message = (DomainMessage) getItem(position);
    if (message instanceof TextMessage) return message.sent ? 16 : 17;
    if (message instanceof TimestampMessage) return 1;
    // Any message that is neither a TextMessage nor a TimestampMessage lands here and gets the
    // plain fallback row.
    return 0;
  }

  public AppRecyclerView.BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    switch (viewType) {
      case 16: {
        // Each own-message holder gets its bubble width cap once here, so the cap reflects the
        // parent's width when the holder is inflated, not when it is bound.
        TextMessageSelfViewHolder holder = new TextMessageSelfViewHolder(createItemView(parent, R.layout.message_text_self));
        holder.alert.setOnClickListener(retryClickListener);

        // row width minus the item padding and the room kept beside the bubble
        int maxWidth = parent.getWidth() - holder.itemView.getPaddingStart() - holder.itemView.getPaddingEnd() - ViewUtils.dpToPixels(16.0F) - ViewUtils.dpToPixels(20.0F);
        // For example, a 1080 px wide parent with 24 px padding on each side, and 48 and 60 px
        // from the two dp terms, gives 1080 - 24 - 24 - 48 - 60 = 924 px.
        holder.text.setMaxWidth(maxWidth);
        return holder;
      }
      case 17:
        TextMessageOtherViewHolder holder = new TextMessageOtherViewHolder(createItemView(parent, R.layout.message_text_other));
        holder.icon.setOnClickListener(profileClickListener);
        return holder;
      case 1:
        return new TimestampMessageViewHolder(createItemView(parent, R.layout.message_timestamp_divider));
    }
    // Type 0 and any unexpected type end here; this row reuses the timestamp divider layout, but
    // bindItem puts no data into it.
    return new SystemMessageViewHolder(createItemView(parent, R.layout.message_timestamp_divider));
  }

  /**
   * The system holder matches none of the branches, so its row keeps whatever the layout shows.
   */
  public void bindItem(AppRecyclerView.BaseViewHolder holder, int position) {
    DomainMessage message = (DomainMessage) getItem(position);

    if (holder instanceof TimestampMessageViewHolder)
      ((TimestampMessageViewHolder) holder).timestamp.setText(message.text);

    else if (holder instanceof TextMessageOtherViewHolder) {
      TextMessageOtherViewHolder h = (TextMessageOtherViewHolder) holder;
      h.name.setText(message.sender.uid);
      h.text.setText(message.text);
      UserUtils.loadUserHeadshot(getContext(), message.sender, h.icon);
      // Read back by openProfile when the avatar is tapped.
      h.icon.setTag(message.sender);
    }

    else if (holder instanceof TextMessageSelfViewHolder) {
      TextMessageSelfViewHolder h = (TextMessageSelfViewHolder) holder;
      h.alert.setTag(message);
      h.text.setText(message.text);

      // Each listed state sets both views, because recycled holders keep the visibility from their
      // last message. A row that showed a failed message must hide its alert again. A state not
      // listed here leaves both views as the recycled row had them.
      switch (message.sendState) {
        case SEND:
          h.progressBar.setVisibility(View.VISIBLE);
          h.alert.setVisibility(View.GONE);
          break;
        case SUCCESS:
          h.progressBar.setVisibility(View.GONE);
          h.alert.setVisibility(View.GONE);
          break;
        case FAILED:
          h.progressBar.setVisibility(View.GONE);
          h.alert.setVisibility(View.VISIBLE);
          break;
      }
    }
  }

}
