/*
 * Feeds a sectioned list of publish targets, where each section has a caption header and cells
 * whose layout depends on the target's FeedPrivacy.Type. That type's ordinal serves as the view
 * type, so getItemViewType and createCellViewHolder must stay in step. Cells read their checked
 * state from the hosting PublishTargetPickerPage, and every checkbox tap is passed to that page's
 * selectTarget. The fragment must therefore be a PublishTargetPickerPage, every item a
 * CandidateTarget and every section a String.
 */
package com.talrato.moment.ui.publish;

import android.graphics.Color;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.rest.model.FeedPrivacy;
import com.talrato.moment.rest.model.Group;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.util.ImageLoader2;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.List;

public class CandidateTargetAdapter extends AdaptedRecyclerView.SectionAdapter<CandidateTargetAdapter.HeaderViewHolder, AdaptedRecyclerView.BaseViewHolder> {

  /**
   * One listener is shared by every checkbox, and it identifies the row from the view tag that
   * bindCellViewHolder sets on each bind, not from the adapter position.
   */
  private final View.OnClickListener clickListener = this::onSelectionClicked;
  private void onSelectionClicked(View v) {
    CandidateTarget target = (CandidateTarget)v.getTag();
    ((PublishTargetPickerPage)getFragment()).selectTarget(target);
  }
  
  public CandidateTargetAdapter(Fragment frag, List<?> list, List<?> offset) {
    super(frag, list, offset);
  }

  @Override
  public HeaderViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
    return new HeaderViewHolder(inflate(getContext(), parent, R.layout.publish_target_header));
  }

  @Override
  public void bindHeaderViewHolder(HeaderViewHolder holder, int section) {
    String caption = (String)getSection(section);
    // The height is written on every bind, to zero or to the cell height, because a recycled
    // header may still carry the other value from an earlier section.
    holder.header.setText(caption);
    // Collapse the header when it has no caption or its section is empty
    holder.itemView.getLayoutParams().height = (TextUtils.isEmpty(caption) || 0 == getItemCount(section)) ? 0 : ScreenUtil.getDimensionPixelSize(R.dimen.publish_cell_height);
  }

  @Override
  public int getItemViewType(int section, int position) {
    // Returns the ordinal of the target's type, which createCellViewHolder turns back into the
    // type with fromOrdinal.
    return ((CandidateTarget)getItem(section, position)).type.ordinal();
  }
  
  @Override
  public AdaptedRecyclerView.BaseViewHolder createCellViewHolder(ViewGroup parent, int viewType) {
    AdaptedRecyclerView.BaseViewHolder viewHolder = null;
    switch(FeedPrivacy.Type.fromOrdinal(viewType)) {
      case PUBLIC:
      case SPECIFIC:
        viewHolder = new DefaultViewHolder(inflate(getContext(), parent, R.layout.publish_target_cell));
        break;
      case GROUP:
        viewHolder =  new GroupViewHolder(inflate(getContext(), parent, R.layout.publish_target_group_cell));
        break;
      // Follower rows use the recipient layout, and their name and uid colours are set once here
      // because they are the same for every follower.
      case FOLLOWERS:
        viewHolder = new UserViewHolder(inflate(getContext(), parent, R.layout.recipient_cell));
        UserViewHolder vh = (UserViewHolder)viewHolder;
        vh.name.setTextColor(Color.parseColor("#5990B3"));
        vh.uid.setTextColor(Color.parseColor("#B2AAA2"));
        break;
    }
    return viewHolder;
  }

  @Override
  public void bindCellViewHolder(AdaptedRecyclerView.BaseViewHolder holder, int section, int position) {
    CandidateTarget target = (CandidateTarget)getItem(section, position);
    switch(target.type) {
      case PUBLIC:
      case SPECIFIC:
        // A default row is checked when its own type equals the page's privacyType, so with
        // privacyType SPECIFIC the SPECIFIC row is checked and the PUBLIC row is not.
        FeedPrivacy.Type privacyType = ((PublishTargetPickerPage)getFragment()).privacyType;
        Pair<FeedPrivacy.Type, CharSequence> pairPT = (Pair<FeedPrivacy.Type, CharSequence>)target.data;
        DefaultViewHolder dvh = (DefaultViewHolder)holder;
        // The icon follows pairPT.first rather than target.type: PUBLIC gets the public icon, and
        // any other type gets the lock icon.
        dvh.icon.setImageResource(pairPT.first == FeedPrivacy.Type.PUBLIC ? R.drawable.sharepage_public_icon : R.drawable.sharepage_lock_icon);
        dvh.name.setText(pairPT.second);
        // The tag and listener are reset on every bind so that a recycled checkbox reports the
        // target it now shows.
        dvh.selected.setTag(target);
        dvh.selected.setOnClickListener(clickListener);
        dvh.selected.setChecked(target.type == privacyType);
        break;
      case GROUP:
        CandidateTarget groupTarget = ((PublishTargetPickerPage)getFragment()).selectedGroupTarget;
        Group group = (Group)target.data;
        List<Object> uids = new ArrayList<>();
        for (int i = 0, N = Math.min(2, group.users.size()); i < N; ++i)
          uids.add(group.users.get(i).id);
        GroupViewHolder gvh = (GroupViewHolder)holder;
        gvh.name.setText(group.name);
        // The second line lists every member's name joined by commas with no spaces, so members a
        // and b give "a,b".
        gvh.uid.setText(Joiner.on(",").join(UserUtils.transform(group.users, member -> member.name)));
        gvh.selected.setTag(target);
        gvh.selected.setOnClickListener(clickListener);
        gvh.selected.setChecked(target.equals(groupTarget));
        break;
      case FOLLOWERS:
        List<CandidateTarget> targetList = ((PublishTargetPickerPage)getFragment()).targets;
        User user = (User)target.data;
        UserViewHolder uvh = (UserViewHolder)holder;
        ImageLoader2.loadUserIcon(getContext(), user.id, uvh.icon);
        uvh.name.setText(user.name);
        String uid = UserUtils.getUidText(user);
        uvh.uid.setText(uid);
        // An empty uid text hides the line with GONE, and VISIBLE is set explicitly because a
        // recycled holder may have been hidden before.
        uvh.uid.setVisibility(TextUtils.isEmpty(uid) ? View.GONE : View.VISIBLE);
        uvh.selected.setTag(target);
        uvh.selected.setOnClickListener(clickListener);
        // Followers allow several selections, and a row is checked when the page's targets list
        // contains it according to CandidateTarget.equals.
        uvh.selected.setChecked(targetList.contains(target));
        break;
    }
    }

  static class HeaderViewHolder extends AdaptedRecyclerView.BaseViewHolder {
    @BindView(R.id.publish_target_textview_header) TextView header;
    public HeaderViewHolder(View v) { super(v); }
  }
  
  static class DefaultViewHolder extends AdaptedRecyclerView.BaseViewHolder {
    @BindView(R.id.publish_target_imageview) ImageView icon;
    @BindView(R.id.publish_target_textview) TextView name;
    @BindView(R.id.publish_target_checkbox) CheckBox selected;
    public DefaultViewHolder(View v) { super(v); }
  }

  /**
   * Has the same fields and ids as UserViewHolder, and bindCellViewHolder casts by target type, so
   * a GROUP row must always get this class.
   */
  static class GroupViewHolder extends AdaptedRecyclerView.BaseViewHolder {
    @BindView(R.id.imageview_icon) ImageView icon;
    @BindView(R.id.textview_name) TextView name;
    @BindView(R.id.textview_uid) TextView uid;
    @BindView(R.id.checkbox_selection) CheckBox selected;
    public GroupViewHolder(View v) { super(v); }
  }

  static class UserViewHolder extends AdaptedRecyclerView.BaseViewHolder {
    @BindView(R.id.imageview_icon) ImageView icon;
    @BindView(R.id.textview_name) TextView name;
    @BindView(R.id.textview_uid) TextView uid;
    @BindView(R.id.checkbox_selection) CheckBox selected;
    public UserViewHolder(View v) { super(v); }
  }
}
