/*
 * Lists conversations, one row each, showing the other user's avatar, uid, last message text,
 * relative time, unread marker and an optional business badge. Every row uses the same layout and
 * holder, and the view type is ignored. Row clicks, long presses and avatar taps become calls on a
 * Listener set by the owning page. Row actions look up the item by adapter position, and avatar
 * taps read the user from the tag set during binding.
 */
package com.talrato.moment.ui.notification;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.message.UserMessageState;
import com.talrato.moment.util.TimeUtils;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.color.ColorIcon;

import java.util.List;

public class ConversationAdapter extends AppRecyclerView.BaseListAdapter {

  private final AppRecyclerView.OnItemClickListener itemClickListener = this::openMessage;
  private final AppRecyclerView.OnItemLongClickListener itemLongClickListener = this::handleLongPress;
  /**
   * openMessage, handleLongPress and openProfile call this without a null check, so setListener
   * has to run before rows can be tapped.
   */
  private Listener listener;
  private final View.OnClickListener profileClickListener = this::openProfile;

  private static final String TAG = "ConversationAdapter";

  public interface Listener {
    void onMessageClick(UserMessageState conversation);
    void onProfileClick(User user);
    void onMessageDelete(UserMessageState conversation);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindConversation((ViewHolder) holder, position);
  }

  public ConversationAdapter(Fragment fragment, List conversations) {
    super(fragment, conversations);
    // Declares that each item keeps the same id across data changes. RecyclerView can then match
    // rows by id when the list is cleared, refilled and re-sorted.
    setHasStableIds(true);
  }

  private void openMessage(View view, int position) {
    listener.onMessageClick((UserMessageState) getItem(position));
  }

  /**
   * A long press asks the listener to delete the pressed conversation and reports the press as
   * handled.
   */
  private boolean handleLongPress(View view, int position) {
    listener.onMessageDelete((UserMessageState) getItem(position));
    return true;
  }

  private void openProfile(View view) {
    listener.onProfileClick((User) view.getTag());
  }

  public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    ViewHolder holder = new ViewHolder(createItemView(parent, R.layout.conversation_view));

    holder.setOnItemLongClickListener(itemLongClickListener);
    holder.setOnItemClickListener(itemClickListener);
    holder.icon.setOnClickListener(profileClickListener);
    return holder;
  }

  public void bindConversation(ViewHolder holder, int position) {
    UserMessageState conversation = (UserMessageState) getItem(position);

    UserUtils.loadUserHeadshot(getContext(), conversation.user, holder.icon);
    // Both the row's selected state and the marker below come from isUnread, so an unread row gets
    // its selected styling and a visible marker together.
    holder.itemView.setSelected(conversation.isUnread());
    // Read back by openProfile, so an avatar tap always targets the user of the row's current
    // item.
    holder.icon.setTag(conversation.user);
    holder.name.setText(conversation.user.uid);
    holder.text.setText(conversation.message.text);
    holder.timestamp.setText(TimeUtils.timeAgo(conversation.message.createdAt));
    holder.newMsg.setVisibility(conversation.isUnread() ? View.VISIBLE : View.GONE);

    // Hidden first because recycled holders may still show the badge from a business user. It is
    // shown again only when this user is one.
    holder.bizColorIcon.setVisibility(View.GONE);
    if (conversation.user.isBiz) {
      holder.bizColorIcon.setVisibility(View.VISIBLE);
      holder.bizColorIcon.setImageResourceId(R.drawable.biz_profile_icon_alpha);
      holder.bizColorIcon.setColor(conversation.user.getDefaultColor());
      holder.bizColorIcon.setAutoReverse(false);
    }
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  static class ViewHolder extends AppRecyclerView.BaseViewHolder {
    @BindView(R.id.view_new_msg)
    View newMsg;

    @BindView(R.id.imageview_icon)
    ImageView icon;

    @BindView(R.id.textview_name)
    TextView name;

    @BindView(R.id.textview_text)
    TextView text;

    @BindView(R.id.textview_timestamp)
    TextView timestamp;

    @BindView(R.id.biz_color_icon)
    ColorIcon bizColorIcon;

    public ViewHolder(View itemView) {
      super(itemView);
    }
  }

}
