/*
 * Feeds a profile screen's RecyclerView. Each data item that is a ProfileEntry becomes a row of
 * that kind: header, recommended users, profile information, content-type switcher or no-post
 * notice. Any other item is treated as a list of feeds and shown as one grid row.
 * createItemViewHolder builds the views and wires clicks once per holder, while bindItemViewHolder
 * refills them from the owning ProfilePage on every bind. The header and recommend rows share
 * recommendExpanded and the three-slot recommends array. Several actions refresh the recommend row
 * through notifyItemChanged at position RECOMMEND.ordinal(), so that row must sit at adapter
 * position 1.
 */
package com.talrato.moment.ui.profile;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.LayoutParams;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger2;
import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.model.enums.Relationship;
import com.talrato.moment.rest.enums.ProfileKey;
import com.talrato.moment.rest.model.Feed;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.ui.WebActivity;
import com.talrato.moment.ui.profile.ProfilePage.ContentTypeItem;
import com.talrato.moment.util.AnimationUtil;
import com.talrato.moment.util.ImageLoader2;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.util.StringUtils;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.widget.AdaptedImageView;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.talrato.moment.widget.AdaptedRecyclerView.ItemViewHolder;
import com.talrato.moment.widget.AdaptedTextView;
import com.talrato.moment.widget.AlertBuilder;
import com.talrato.moment.widget.IconButton;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.SpinnerAdapterBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProfileAdapter extends AdaptedRecyclerView.ListAdapter {

	public static final String TAG = ProfileAdapter.class.getSimpleName();
	
	/**
	 * The declaration order matters: each constant's ordinal is used as a RecyclerView view type,
	 * and for RECOMMEND also as the adapter position of the recommend row.
	 */
	public enum ProfileEntry {
		HEADER, RECOMMEND, INFORMATION, TYPE_CHANGE, GRID_VIEW, NO_POST
	}
	
	/**
	 * Wraps the whole inflated header layout. That layout must itself be a ProfileHeaderView, or
	 * the cast in the constructor throws.
	 */
	public static class HeaderViewHolder extends ItemViewHolder {
		ProfileHeaderView headerView;
		public HeaderViewHolder(View root) {
			super(root);
			headerView = (ProfileHeaderView) root;
		}
	}
	
	public static class RecommendViewHolder extends ItemViewHolder {
		@BindViews({ R.id.profile_user1, R.id.profile_user2, R.id.profile_user3 })
		List<View> views;
		
		List<UserViewHolder> userHolders = new ArrayList<>();
		
		/**
		 * The loop needs views to be filled by the time super(root) returns. It turns each of the
		 * three cells into a UserViewHolder in id order, so userHolders.get(i) pairs with
		 * recommends[i] during binding, and it gives each cell the subheader background.
		 */
		public RecommendViewHolder(View root) {
			super(root);
			
			for (View v: views) {
				v.findViewById(R.id.user_cell_layout).setBackgroundResource(R.color.subheader);
				userHolders.add(new UserViewHolder(v));
			}
		}
	}
	
	public static class UserViewHolder extends ItemViewHolder {
		@BindView(R.id.imageview_icon) ImageView headshot;
		@BindView(R.id.textview_name) TextView name;
		@BindView(R.id.textview_uid) TextView uid;
		@BindView(R.id.user_button_action) IconButton action;
		
		public UserViewHolder(View root) {
			super(root);
		}
	}
	
	public static class InfoViewHolder extends ItemViewHolder {
		@BindView(R.id.profile_page_information_uid) AdaptedTextView uid;
		@BindView(R.id.profile_page_information_profession) AdaptedTextView job;
		@BindView(R.id.profile_page_information_company) AdaptedTextView company;
		@BindView(R.id.profile_page_information_web) AdaptedTextView web;
		@BindView(R.id.profile_page_information_position) AdaptedTextView location;
		@BindView(R.id.profile_page_information_description) AdaptedTextView description;
		
		public InfoViewHolder(View root) {
			super(root);
		}
	}
	
	public static class TypeViewHolder extends ItemViewHolder {
		@BindView(R.id.profile_page_content_type) Spinner contentTypeSpinner;
		
		public TypeViewHolder(View root) {
			super(root);
		}
	}
	
	/**
	 * Spinner adapter for content types. Each row shows a type's label and its formatted item
	 * count, read from the owning fragment, so that fragment must be a ProfilePage.
	 */
	static class ContentTypeAdapter extends SpinnerAdapterBase<ContentTypeItem> {
		public ContentTypeAdapter(Fragment ctx, List<ContentTypeItem> items) {
			super(ctx, items);
		}
		
		@Override public View getView(int position, View v, ViewGroup parent) {
			return createItemView(position, v, parent, false);
		}

		@Override public View getDropDownView(int position, View v, ViewGroup parent) {
			return createItemView(position, v, parent, true);
		}

		/**
		 * When a recycled view is supplied, its tag holds the cached holder. Otherwise the row is
		 * inflated and its three child views are cached in a new holder stored as the tag.
		 */
		private View createItemView(int position, View v, ViewGroup parent, boolean dropdown) {
			ContentTypeItemHolder h = null;
			if (v != null) {
				h = (ContentTypeItemHolder) v.getTag();
			} else {
				v = inflate(R.layout.profile_page_spinner_item, parent);
				h = new ContentTypeItemHolder();
				h.rootView = v.findViewById(R.id.spinner_item_layout);
				h.countView = (TextView) v.findViewById(R.id.spinner_text_count);
				h.nameView = (TextView) v.findViewById(R.id.spinner_text);
				v.setTag(h);
			}
			
			ContentTypeItem item = getItem(position);
			
			h.nameView.setText(item.label);
			h.countView.setText(StringUtils.formatCount(((ProfilePage) getFragment()).getContentCount(item.type)));
			// The closed spinner face gets a transparent background, while dropdown rows keep the
			// background from the layout.
			if (! dropdown) {
				h.rootView.setBackgroundResource(android.R.color.transparent);
			}
			return v;
		}
		
		static class ContentTypeItemHolder {
			View rootView;
			TextView countView;
			TextView nameView;
		}
	}
	
	/**
	 * One row of the grid. cells is sized to the column count when the row is created and is
	 * filled by createItemViewHolder.
	 */
	public static class GridViewHolder extends ItemViewHolder {
		GridCellViewHolder[] cells;
		
		public GridViewHolder(View root, int size) {
			super(root);
			this.cells = new GridCellViewHolder[size];
		}
	}
	
	public static class GridCellViewHolder extends ItemViewHolder {
		public GridCellViewHolder(View root) {
			super(root);
		}
	}
	
	public static class NoPostViewHolder extends ItemViewHolder {
		public NoPostViewHolder(View root) {
			super(root);
		}
	}

	/**
	 * Initialized to GRID_VIEW. getItemViewType returns its ordinal for every item that is not a
	 * ProfileEntry.
	 */
	private ProfileEntry currentEntry;	// Current active profile entry
	
	/**
	 * Three display slots for recommended users, matching the three cells of the recommend row. A
	 * null slot hides its cell.
	 */
	private User[] recommends = new User[3];
	
	/**
	 * The adapter's own list of the items passed in, so later changes to the caller's list do not
	 * alter the spinner rows.
	 */
	private final List<ContentTypeItem> contentTypes = new ArrayList<>();
	
	/**
	 * The last header holder created. toggleMoreFollowers reaches the header through it, and
	 * RECOMMEND binding applies the collapse state only once it exists.
	 */
	private HeaderViewHolder headerViewHolder;
	/**
	 * Shared expand state. The header's selected state and the recommend row's height and
	 * visibility are both set from it.
	 */
	private boolean recommendExpanded;
	
	/**
	 * Kept as fields, so every follow or unfollow request reuses the same callback instances.
	 */
	private ResultCallback<Boolean> unfollowCallback = this::onUnfollowResult;
	private ResultCallback<Boolean> followCallback = this::onFollowResult;
	private final OnClickListener followClickListener = this::toggleFollow;
	
	public ProfileAdapter(Fragment ctx, List<Object> dataSource, List<ContentTypeItem> contentTypes) {
		super(ctx, dataSource);
		currentEntry = ProfileEntry.GRID_VIEW;
		this.contentTypes.addAll(contentTypes);
	}

	/**
	 * Runs when an unfollow request finishes, and dismisses the loading dialog either way. On
	 * success every row is rebound on the UI thread; on failure an error alert is shown.
	 */
	private void onUnfollowResult(Boolean result) {
		LoadingDialog.dismiss();
		if (result) {
			((Activity) getContext2()).runOnUiThread(this::notifyDataSetChanged);
		} else {
			AlertBuilder.showError(getContext2());
		}
	}
	
	/**
	 * On success, toggleMoreFollowers runs on the UI thread: it taps the header's more-followers
	 * control and rebinds all rows.
	 */
	private void onFollowResult(Boolean result) {
		LoadingDialog.dismiss();
		if (result) {
			((Activity) getContext2()).runOnUiThread(this::toggleMoreFollowers);
		} else {
			AlertBuilder.showError(getContext2());
		}
	}
	
	/**
	 * For example, an item ProfileEntry.INFORMATION yields type 2. A list of feeds yields
	 * currentEntry's ordinal, which is 4 while it is GRID_VIEW.
	 */
	@Override public int getItemViewType(int pos) {
		return (get2(pos) instanceof ProfileEntry) ? ((ProfileEntry) get2(pos)).ordinal() : currentEntry.ordinal();
	}
	
	/**
	 * Maps a view type back to its ProfileEntry through values()[viewType], so view types must
	 * come from getItemViewType. Listeners are attached once per holder and read the current data
	 * from view tags at click time.
	 */
	public AdaptedRecyclerView.ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		AdaptedRecyclerView.ItemViewHolder vh = null;
		ProfilePage page = (ProfilePage) getFragment();
		switch (ProfileEntry.values()[viewType]) {
		case HEADER:
			// The holder is stored in headerViewHolder as well as returned, because later toggles
			// reach the header through that field.
			vh = headerViewHolder = new HeaderViewHolder(inflate2(parent, R.layout.profile_page_header_layout));
			headerViewHolder.headerView.setPage((LayerFragment) getFragment());
			headerViewHolder.headerView.setSelected(recommendExpanded);
			headerViewHolder.headerView.setMoreFollowersClickListener(v -> toggleRecommend(page, v));
			break;

		case INFORMATION:
			InfoViewHolder infoHolder = new InfoViewHolder(inflate2(parent, R.layout.profile_page_information));
			vh = infoHolder;
			// Clicking the web field opens whatever text the field currently shows as a URL.
			infoHolder.web.setOnClickListener(v -> openWebsite(infoHolder, v));
			break;

		case RECOMMEND:
			vh = new RecommendViewHolder(inflate2(parent, R.layout.profile_page_recommend));
			for (UserViewHolder holder : ((RecommendViewHolder) vh).userHolders) {
				// Listeners are set once per holder. The clicked user comes from the view tag,
				// which binding sets on each bind.
				holder.headshot.setOnClickListener(this::openUserPage);
				holder.action.setOnClickListener(followClickListener);
			}
			// set initial state according to recommendExpanded
			LayoutParams lps = (LayoutParams) ((RecommendViewHolder) vh).itemView.getLayoutParams();
			// A collapsed row gets zero height as well as GONE, so it takes no space until
			// recommendExpanded turns true.
			lps.height = recommendExpanded ? LayoutParams.WRAP_CONTENT : 0;
			((RecommendViewHolder) vh).itemView.setLayoutParams(lps);
			((RecommendViewHolder) vh).itemView.setVisibility(recommendExpanded ? View.VISIBLE : View.GONE);
			break;

		case TYPE_CHANGE:
			vh = new TypeViewHolder(inflate2(parent, R.layout.profile_page_item_type_change));
			// Looks up the page's current type item, so the spinner opens on that item's position.
			ContentTypeItem contentTypeItem = page.contentTypeItems.get(page.getContentType());
			
			ContentTypeAdapter adapter = new ContentTypeAdapter(getFragment(), contentTypes);
			((TypeViewHolder) vh).contentTypeSpinner.setAdapter(adapter);
			((TypeViewHolder) vh).contentTypeSpinner.setSelection(contentTypeItem.position);
			
			((TypeViewHolder) vh).contentTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				// Only a change of type sets the new type and reloads the page. A selection event
				// for the type already shown, such as one following setSelection, does nothing.
				@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					ProfilePage.ContentTypeItem entry = contentTypes.get(position);
					if (page.getContentType() != entry.type) {
						page.setContentType(entry.type);
						page.reload(false);
					}
				}
				@Override public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			break;

		case GRID_VIEW:
			LinearLayout layout = new LinearLayout(getContext2());
			layout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// The 1dp bottom padding separates this grid row from the next.
			layout.setPadding(0, 0, 0, ScreenUtil.dpToPx(1.0F));
			
			int cols = page.getColumnCount();
			vh = new GridViewHolder(layout, cols);
			
			// getCellSize supplies both width and height, so each cell is square.
			int side = ScreenUtil.getCellSize(cols);
			for (int i = 0; i < cols; i++) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(side, side);
				// Only cells before the last get a 1dp right margin. With 3 columns, cells 0 and 1
				// have the gap and cell 2 ends flush.
				if (i < cols -1) {
					lp.rightMargin = ScreenUtil.dpToPx(1.0F);
				}
				AdaptedImageView iv = new AdaptedImageView(getContext2());
				((GridViewHolder) vh).cells[i] = new GridCellViewHolder(iv);
				((GridViewHolder) vh).cells[i].setOnItemClickListener((view, position) -> openPost(page, view, position));
				layout.addView(iv, lp);
			}
			break;
			
		case NO_POST:
			vh = new NoPostViewHolder(inflate2(parent, R.layout.profile_page_nopost));
			break;
		default:
			break;
		}
		return vh;
	}

	/**
	 * Triggers the header's more-followers view as if tapped, which runs its click listener, then
	 * rebinds every row. A header holder must already have been created.
	 */
	void toggleMoreFollowers() {
		headerViewHolder.headerView.mMoreFollowers.callOnClick();	// simulate
		
		notifyDataSetChanged();
	}
	
	/**
	 * Switches the tagged user to the opposite of isFollowing without a result callback. It then
	 * refreshes position 1, which is the recommend row.
	 */
	private void toggleFollow(View v) {
		User user = (User) v.getTag();
		ServiceLocator.get(getContext2()).relationshipService.updateRelationship(user, user.isFollowing ? Relationship.UNFOLLOWED : Relationship.FOLLOWED, null);
		
		// refresh the recommend row
		notifyItemChanged(ProfileEntry.RECOMMEND.ordinal());
	}
	
	/**
	 * Toggles only when there is something to show: users left on the page or a filled slot. The
	 * new state is the opposite of the clicked view's selected state, and that view's selection is
	 * set to match.
	 */
	private void toggleRecommend(ProfilePage page, View v) {
		if (! page.getRecommendUsers().isEmpty() || recommends[0] != null || recommends[1] != null || recommends[2] != null) {
			recommendExpanded = ! v.isSelected();
			v.setSelected(recommendExpanded);
			notifyItemChanged(ProfileEntry.RECOMMEND.ordinal());
		}
	}
	
	private void openUserPage(View v) {
		ProfilePage.open((LayerFragment) getFragment(), (User) v.getTag());
	}
	
	private void openWebsite(InfoViewHolder ih, View v) {
		WebActivity.openUrl(getFragment().getActivity(), ih.web.getText().toString());
	}
	
	/**
	 * Opens the card page for the tapped feed, passing the user and the feed's index in the page's
	 * full feed list. indexOf gives -1 when the tagged feed is not in that list. Request code 1002
	 * tells this result apart from the edit page's 1001.
	 */
	static void openPost(ProfilePage page, View v, int position) {
		Feed feed = (Feed) v.getTag();
		
		Bundle args = new Bundle();
		args.putParcelable("user", page.getUser());
		args.putInt("position", page.getFeeds().indexOf(feed));
		page.startFragmentForResult(new ProfileCardPage(), 1002, args);
	}
	
	/**
	 * Rebinds a holder from the page's current user and recommend list. The case is chosen through
	 * getItemViewType, so the item at this position must match the holder's type.
	 */
	@SuppressWarnings("unchecked")
	public void bindItemViewHolder(AdaptedRecyclerView.ItemViewHolder h, int position) {
		ProfilePage page = (ProfilePage) getFragment();
		User user = page.getUser();
		List<User> recommend = page.getRecommendUsers();
		
		ProfileEntry e = ProfileEntry.values()[getItemViewType(position)];
		switch (e) {
		case HEADER:
			ProfileHeaderView pihv = ((HeaderViewHolder) h).headerView;
			
			ImageLoader2.loadHeadshot(getContext2(), user.id, pihv.getHeaderImage());
			ImageLoader2.loadCover(getContext2(), user.id, pihv.getHeaderBackground());
			pihv.setSelected(recommendExpanded);
			pihv.setFollowerCount(StringUtils.formatCount(user.count.followers));
			pihv.setFollowingCount(StringUtils.formatCount(user.count.followings));
			
			// A user that does not exist gets a not-found label, disabled follow info and no click
			// action on the button.
			if (! UserUtils.exists(user)) {
				pihv.setFollowInfoEnable(false);
				pihv.setActionButton(R.string.user_not_found, -1, R.drawable.accent_rect_background);
				pihv.setActionButtonClickListener(null);
			} else {
				pihv.setFollowInfoEnable(page.isActionEnabled());
				if (UserUtils.isCurrentUser(user)) {
					// allow current user to edit profile
					pihv.setActionButton(R.string.edit_profile, -1, R.drawable.accent_rect_background);
					pihv.setActionButtonClickListener(v -> openEditPage(page, v));
				} else if (UserUtils.isPermanentFollowing(user)) {
					pihv.setActionButton(R.string.followings, -1, R.drawable.unfollow_rect_background);
				} else {
					// The more-followers control and the action button are styled by the current
					// follow state, and the click sends the opposite request.
					if (user.isFollowing) {
						pihv.mMoreFollowers.setBackgroundResource(R.drawable.following_background);
						pihv.mMoreFollowers.setImageResource(R.drawable.selector_btn_following_expand);
						ScreenUtil.setFollowButton(pihv.mActionButton, user);
						pihv.setActionButtonClickListener(v -> unfollow(user, v));
					} else {
						pihv.mMoreFollowers.setBackgroundResource(R.drawable.follow_background);
						pihv.mMoreFollowers.setImageResource(R.drawable.selector_btn_follow_expand);
						ScreenUtil.setFollowButton(pihv.mActionButton, user);
						pihv.setActionButtonClickListener(v -> follow(user, v));
					}
				}
			}
			pihv.getOptionsView().setVisibility(UserUtils.canShowOptions(getContext2(), user) ? View.VISIBLE : View.GONE);
			
			// This is the same test as in toggleRecommend: the expand control shows only when a
			// recommend user remains or a slot is filled.
			boolean noRecommend = recommend.isEmpty() && recommends[0] == null && recommends[1] == null && recommends[2] == null;
			pihv.setMoreFollowersVisible(!noRecommend);
			
			Logger2.debug(TAG, "onBindViewHolder (HEADER) @ " + position + " { more_followers: " + (!noRecommend) + ", recommends: " + recommend.size() + " }");
			break;
			
		case INFORMATION:
			InfoViewHolder ih = (InfoViewHolder) h;
			
			// The whole row hides only when there is neither a uid nor any profile entry. Each
			// field below is shown only when its key is present with non-empty text.
			if (user.uid.isEmpty() && user.profile.size() <= 0) { // nothing
				ih.itemView.setVisibility(View.GONE);
			} else {
				ih.itemView.setVisibility(View.VISIBLE);
			}
			
			if (user.uid.isEmpty()) {
				ih.uid.setVisibility(View.GONE);
			} else {
				ih.uid.setVisibility(View.VISIBLE);
				ih.uid.setText(UserUtils.formatUid(user));
			}
            if (user.profile.containsKey(ProfileKey.JOB_TITLE) && !user.profile.get(ProfileKey.JOB_TITLE).isEmpty()) {
                ih.job.setVisibility(View.VISIBLE);
                ih.job.setText(user.profile.get(ProfileKey.JOB_TITLE));
            } else {
                ih.job.setVisibility(View.GONE);
            }
            if (user.profile.containsKey(ProfileKey.COMPANY) && !user.profile.get(ProfileKey.COMPANY).isEmpty()) {
                ih.company.setVisibility(View.VISIBLE);
                ih.company.setText(user.profile.get(ProfileKey.COMPANY));
            } else {
                ih.company.setVisibility(View.GONE);
            }
            if (user.profile.containsKey(ProfileKey.WEB_SITE) && !user.profile.get(ProfileKey.WEB_SITE).isEmpty()) {
                ih.web.setVisibility(View.VISIBLE);
                ih.web.setText(user.profile.get(ProfileKey.WEB_SITE));
            } else {
                ih.web.setVisibility(View.GONE);
            }
            if (user.profile.containsKey(ProfileKey.LOCATION) && !user.profile.get(ProfileKey.LOCATION).isEmpty()) {
                ih.location.setVisibility(View.VISIBLE);
                ih.location.setText(user.profile.get(ProfileKey.LOCATION));
            } else {
                ih.location.setVisibility(View.GONE);
            }
            if (user.profile.containsKey(ProfileKey.ABOUT) && !user.profile.get(ProfileKey.ABOUT).isEmpty()) {
                ih.description.setVisibility(View.VISIBLE);
                ih.description.setText(user.profile.get(ProfileKey.ABOUT));
            } else {
            	ih.description.setVisibility(View.GONE);
            }
			break;
			
		case RECOMMEND:
			RecommendViewHolder rh = (RecommendViewHolder) h;
			
			// fill display recommends
			fillRecommends(false);
			
			// recommends has three slots and userHolders has three holders, so index i is valid
			// for both.
			for (int i = 0; i < recommends.length; i++) {
				User u = recommends[i];
				UserViewHolder uh = rh.userHolders.get(i);
				uh.itemView.setVisibility(u != null ? View.VISIBLE : View.GONE);
				if (u != null) {
					ImageLoader2.loadHeadshot(getContext2(), u.id, uh.headshot);
					uh.headshot.setTag(u);
					uh.name.setText(u.name);
					
					uh.uid.setText(UserUtils.formatUid(u));
					
					ScreenUtil.setFollowButton(uh.action, u);
					uh.action.setVisibility(UserUtils.isCurrentUser(u) ? View.GONE : View.VISIBLE);
					uh.action.setTag(u);
					
					// animate out if u is already followed while recommend is not empty
					if (u.isFollowing && !recommend.isEmpty()) {
						AnimationUtil.animate(uh.itemView, R.anim.slide_out_right_slow, null, animation -> removeRecommend(recommend, u, animation));
					}
				}
			}
			
			// Reapplies the collapse state set at creation, since recommendExpanded may have
			// changed since then.
			if (headerViewHolder != null) {
				LayoutParams lps = (LayoutParams) rh.itemView.getLayoutParams();
				lps.height = recommendExpanded ? LayoutParams.WRAP_CONTENT : 0;
				rh.itemView.setLayoutParams(lps);
				rh.itemView.setVisibility(recommendExpanded ? View.VISIBLE : View.GONE);
			}
			break;

		
		case TYPE_CHANGE:
			TypeViewHolder th = (TypeViewHolder) h;
			ContentTypeAdapter adapter = (ContentTypeAdapter) th.contentTypeSpinner.getAdapter();
			// Forces the spinner rows to redraw so they show the latest counts.
			adapter.notifyDataSetChanged();	// to update count display
			break;
			
		case GRID_VIEW:
			List<Feed> cells = (List<Feed>) get2(position);
			GridViewHolder gh = (GridViewHolder) h;
			
			// Each grid row has getColumnCount cells. A short last row, such as 2 feeds with 3
			// columns, leaves cell 2 INVISIBLE and disabled, and its kept space holds the row's
			// alignment.
			int xy = page.getColumnCount();		// col-count/row-size
			for (int i = 0; i < xy; i++) {
				boolean hasData = (i < cells.size());
				
				gh.cells[i].itemView.setVisibility(hasData ? View.VISIBLE : View.INVISIBLE);
				gh.cells[i].itemView.setEnabled(hasData);
				
				if (hasData) {
					Feed f = cells.get(i);
					// The tag carries the Feed that openPost reads on click.
					ImageLoader2.loadThumbnail(getContext2(), f.source.attachment.id, (ImageView) gh.cells[i].itemView);
					gh.cells[i].itemView.setTag(f);
				}
			}
			break;
			
		case NO_POST:
			// nothing to do
			break;
			
		default:
			break;
		}
	}

	/**
	 * Opens the edit page with request code 1001, and only when page actions are enabled.
	 */
	private static void openEditPage(ProfilePage page, View v) {
		if (page.isActionEnabled()) {
			page.startFragmentForResult(new ProfileEditPage(), 1001, null);
		}
	}
	
	/**
	 * Shows the loading dialog, which unfollowCallback dismisses when the request finishes.
	 */
	private void unfollow(User user, View v) {
		LoadingDialog.show(getContext2());
		ServiceLocator.get(getContext2()).relationshipService.unfollow(user, unfollowCallback);
	}
	
	/**
	 * Shows the loading dialog, which followCallback dismisses when the request finishes.
	 */
	private void follow(User user, View v) {
		LoadingDialog.show(getContext2());
		ServiceLocator.get(getContext2()).relationshipService.follow(user, followCallback);
	}
	
	/**
	 * Does nothing once the page's list is empty. Otherwise it forces all three slots to refill,
	 * so the removed user's slot is taken by those left.
	 */
	private void removeRecommend(List<User> recommend, User u, Animation a) {
		if (! recommend.isEmpty()) {
			recommend.remove(u);
			fillRecommends(true);
			notifyItemChanged(ProfileEntry.RECOMMEND.ordinal());
		}
	}
	
	public ProfileEntry getEntry() {
		return currentEntry;
	}

	/**
	 * Refills slots from a copy of the page's recommend list, starting from its first user on
	 * every call. force refills every slot; otherwise only null slots are filled. A user equal to
	 * the previous slot is dropped. Example: slots [A, null, null], list [A, B, C], no force: slot
	 * 1 takes A, which equals slot 0, so it becomes null; slot 2 takes B, giving [A, null, B].
	 */
	public void fillRecommends(boolean force) {
		Iterator<User> it = new ArrayList<>(((ProfilePage) getFragment()).getRecommendUsers()).iterator();
		for (int i = 0; i < recommends.length; i++) {
			if (recommends[i] == null || force) {
				User user = it.hasNext() ? it.next() : null;
				if (i > 0 && user != null && user.equals(recommends[i -1])) {
					user = null;
				}
				recommends[i] = user;
			}
		}
	}

	/**
	 * Returns the adapter's own array, not a copy, so callers see the slots and can change them.
	 */
	public User[] getRecommends() {
		return recommends;
	}
	
	/**
	 * The RecyclerView entry points delegate to the ItemViewHolder-based methods above.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
		bindItemViewHolder((ItemViewHolder) h, position);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder((ViewGroup) parent, viewType);
	}
}
