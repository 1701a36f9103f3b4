/*
 * Shows notification events in a RecyclerView, with one holder class for each Event.ViewType.
 * getItemViewType reports the ordinal of the category's view type. createEventViewHolder maps that
 * ordinal back to a holder subclass, and every subclass inflates the same event_view layout.
 * bindViewHolder builds the row text through the holder's bindText, wires clicks through
 * bindActions, then sets the badge, the timestamp and the unread state. The holders share static
 * helpers that choose a string resource from the category expression, sometimes with a count
 * suffix, and bold the format arguments. Every click ends in the ActionListener given to
 * setListener.
 */
package com.talrato.moment.ui.notification;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.model.Event;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.poi.Place;
import com.talrato.moment.sdk.model.showroom.ShowroomInfo;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.TextDecorator;
import com.talrato.moment.util.TimeUtils;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.CircleImageView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A recycled holder keeps whatever its previous event set on it. For this reason some holders
 * reset preview visibility, icon or badge on every bind instead of only in their constructor.
 */
public class EventAdapter extends AppRecyclerView.ListAdapter {
	private static final String TAG = "EventAdapter";

	/**
	 * Base of every row holder. Its annotated fields must already be bound when super(view)
	 * returns, because the constructor uses them at once.
	 */
	abstract static class BaseViewHolder extends AppRecyclerView.BaseViewHolder {
		@BindView(R.id.item_layout) LinearLayout itemLayout;
		@BindView(R.id.imageview_icon) CircleImageView icon;
		@BindView(R.id.imageview_badge) ImageView badge;
		@BindView(R.id.textview_text) TextView text;
		@BindView(R.id.textview_timestamp) TextView timestamp;
		@BindView(R.id.imageview_preview) ImageView preview;
		
		BaseViewHolder(View view) {
			super(view);
			// Defaults for a new holder: no preview, no badge and no icon border. Subclasses
			// switch these on in their own constructors or for each bind.
			preview.setVisibility(View.GONE);
			badge.setVisibility(View.GONE);
			icon.setBorderWidth(0);
		}
		
		@Override public Context getViewContext() {
			return itemView.getContext();
		}

		/**
		 * Chooses the format arguments by user count. More than two users gives the first uid and
		 * the number of other users, so 5 users give {uid0, "4"}. Two users give both uids, and
		 * one user gives only the first. An empty list is not handled, because users.get(0)
		 * throws. The size is passed on so that formatCounted can pick the plural variant.
		 */
		static void appendUserNames(Context context, SpannableStringBuilder builder, String category, List<User> users) {
			int size = users.size();
			appendCounted(context, builder, category, size, 
					size > 2 ? new String[] {users.get(0).uid, String.valueOf(size - 1), } : 
						size == 2 ? new String[] {users.get(0).uid, users.get(1).uid} : new String[] {users.get(0).uid});
		}

		/**
		 * A single user is shown by uid only, with the category expression used as the key and no
		 * count suffix.
		 */
		static void appendUserName(Context context, SpannableStringBuilder builder, String category, User user) {
			appendFormatted(context, builder, category, user.uid);
		}

		/**
		 * Resolves the count-specific string. It then passes the same arguments to applyStyleIndex
		 * with Typeface.BOLD, so they can be styled where they appear in the result.
		 */
		static void appendCounted(Context context, SpannableStringBuilder builder, String category, int size, Object... args) {
			String msg = formatCounted(context, category, size, args);
			builder.append(TextDecorator.applyStyleIndex(msg, Typeface.BOLD, Arrays.asList(args)));
		}

		/**
		 * Works like appendCounted, but the category expression is the resource key itself, with
		 * no count suffix.
		 */
		static void appendFormatted(Context context, SpannableStringBuilder builder, String category, Object... args) {
			String msg = TextDecorator.getFormattedString(context, category, args);
			builder.append(TextDecorator.applyStyleIndex(msg, Typeface.BOLD, Arrays.asList(args)));
		}

		/**
		 * The key is the category expression followed by a count capped at 3. Sizes 0, 1 and 2
		 * keep their value and any larger size becomes 3, so 7 users look up expr + "3".
		 * Locale.ENGLISH keeps the digit ASCII whatever the device locale.
		 */
		static String formatCounted(Context context, String category, int size, Object... args) {
			int count = size > 2 ? 3 : size;
			String fmt = String.format(Locale.ENGLISH, "%s%d", category, count);
			return TextDecorator.getFormattedString(context, fmt, args);
		}

		/**
		 * Called for every bind, before bindActions. Implementations append the row text to
		 * builder and may also change the icon, the badge or the preview.
		 */
		protected abstract void bindText(EventAdapter adapter, SpannableStringBuilder builder, Event event);
		protected abstract void bindActions(ActionListener listener, Event event);

		/**
		 * Splits the packed argument on "#" when it contains one, otherwise on ", ". So "a#b" and
		 * "a, b" both give {a, b}, but "a#b, c" gives {a, "b, c"}. Callers index the parts
		 * directly, so the argument must hold as many parts as they read.
		 */
		static String[] splitArguments(Event event) {
			String delim = event.argument.contains("#") ? "#" : ", ";
			return event.argument.split(delim);
		}
	}

	static class DefaultViewHolder extends BaseViewHolder {
		DefaultViewHolder(View view) {
			super(view);
			icon.setImageResource(R.drawable.default_head_icon);
		}

		@Override protected void bindText(EventAdapter adapter, SpannableStringBuilder builder, Event event) {
			// The whole unsplit argument becomes the single format argument.
			appendFormatted(getViewContext(), builder, event.category.expr, event.argument);
		}
		
		/**
		 * The view and position come from the item click callback and are not used. Only the event
		 * reaches the listener.
		 */
		private static void onDefaultEvent(ActionListener listener, Event event, View view, int position) {
			listener.onDefaultSelected(event);
		}

		@Override protected void bindActions(ActionListener listener, Event event) {
			setOnItemClickListener((v, pos) -> onDefaultEvent(listener, event, v, pos));
		}
	}
	
	static class PoiViewHolder extends BaseViewHolder {
		PoiViewHolder(View view) {
			super(view);
			icon.setImageResource(R.drawable.search_page_icon_poi);
		}
		
		@Override protected void bindText(EventAdapter adapter, SpannableStringBuilder builder, Event event) {
			// size is 1 for one user and 2 for more. A stackable category therefore resolves to
			// expr1 or expr2 and never to expr3, while the real user count travels as the second
			// format argument.
			int size = event.users.size() > 1 ? 2 : 1;
			if (event.category.stackable) {
				appendCounted(getViewContext(), builder, event.category.expr, size, event.argument, event.users.size());
			} else {
				appendFormatted(getViewContext(), builder, event.category.expr, event.argument);
			}
		}
		
		private static void onPoiNewPost(ActionListener listener, Event event, View view, int position) {
			listener.onEventToggled(event, false);
		}
		
		private static void onLocationHot(ActionListener listener, Event event, View view, int position) {
			listener.onPoiPostsSelected(event);
		}

		private static void onPoiEvent(ActionListener listener, Event event, View view, int position) {
			listener.onPoiSelected(event);
		}
		
		@Override protected void bindActions(ActionListener listener, Event event) {
			// A new post at a POI toggles the event off, and a hot location opens that place's
			// posts. Every other POI category opens the place itself.
			switch (event.category) {
				case POI_HAS_NEW_POST:
					setOnItemClickListener((v, pos) -> onPoiNewPost(listener, event, v, pos));
					break;
				case LOCATION_IS_HOT:
					setOnItemClickListener((v, pos) -> onLocationHot(listener, event, v, pos));
					break;
				default:
					setOnItemClickListener((v, pos) -> onPoiEvent(listener, event, v, pos));
			}
		}
	}

	static class LookingViewHolder extends BaseViewHolder {
		LookingViewHolder(View view) {
			super(view);
			icon.setImageResource(R.drawable.search_page_icon_muti_poi);
		}
		
		@Override protected void bindText(EventAdapter adapter, SpannableStringBuilder builder, Event event) {
			appendFormatted(getViewContext(), builder, event.category.expr, event.argument);
		}
		
		private static void onLookingEvent(ActionListener listener, Event event, View view, int position) {
			listener.onLookingSelected(event);
		}

		@Override protected void bindActions(ActionListener listener, Event event) {
			setOnItemClickListener((v, pos) -> onLookingEvent(listener, event, v, pos));
		}
	}

	static class TagViewHolder extends BaseViewHolder {
		TagViewHolder(View view) {
			super(view);
			icon.setImageResource(R.drawable.activity_icon_tag);
		}
		
		@Override protected void bindText(EventAdapter adapter, SpannableStringBuilder builder, Event event) {
			appendFormatted(getViewContext(), builder, event.category.expr, event.argument);
		}
		
		private static void onTagEvent(ActionListener listener, Event event, View view, int position) {
			listener.onTagSelected(event);
		}

		@Override protected void bindActions(ActionListener listener, Event event) {
			setOnItemClickListener((v, pos) -> onTagEvent(listener, event, v, pos));
		}
	}

	static class PopinViewHolder extends BaseViewHolder {
		PopinViewHolder(View view) {
			super(view);
			icon.setImageResource(R.drawable.activity_icon_popin);
		}
		
		@Override protected void bindText(EventAdapter adapter, SpannableStringBuilder builder, Event event) {
			preview.setVisibility(View.GONE);
			// Visibility and icon are set again on each bind, because a recycled holder may still
			// show a bonus-rush preview or the gift icon. A campaignId of "g" selects the gift
			// icon.
			icon.setImageResource("g".equals(event.campaignId) ? R.drawable.activity_icon_gift : R.drawable.activity_icon_popin);
			switch (event.category) {
				case POPIN_BONUS_RUSH: {
					String[] args = splitArguments(event);
					// The two packed parts are passed in reverse order: the second part is the
					// first format argument.
					appendFormatted(getViewContext(), builder, event.category.expr, args[1], args[0]);
					preview.setVisibility(View.VISIBLE);
					// This reads adapter.listener when the click happens. Row clicks instead use
					// the listener passed to bindActions at bind time.
					preview.setOnClickListener((v) -> onPopinPreviewClick(adapter, event, v));
					FeedUtils.loadStickerThumbnail(getViewContext(), event.post.id, preview);
					break;
				}
				case LOCATION_HAS_POPIN:
				case POPIN_STARTED:
					appendFormatted(getViewContext(), builder, event.category.expr, event.argument);
					break;
				case SOMEONE_POPIN: {
					String[] args = splitArguments(event);
					// Every split part becomes a format argument, in order, and all of them are
					// bolded.
					String msg = TextDecorator.getFormattedString(getViewContext(), event.category.expr, args);
					builder.append(TextDecorator.applyStyleIndex(msg, Typeface.BOLD, Arrays.asList(args)));
					break;
				}
				default:
					// Names up to three places directly, so the key suffix is the name count, from
					// 0 to 3. More than three places give the total count plus the first three
					// names, and the suffix becomes 4. For example, 5 places give {"5", p0, p1,
					// p2} and the key expr + "4".
					List<Place> places = event.places;
					int size = places.size();
					Object[] args = places.size() > 3 ? 
							new String[] {String.valueOf(size), places.get(0).name, places.get(1).name, places.get(2).name} :
								new Object[places.size()];
					if (places.size() <= 3) {
						for (int i = 0; i < places.size(); i++) {
							args[i] = places.get(i).name;
						}
					}
					String msg = String.format(Locale.ENGLISH, "%s%d", event.category.expr, args.length);
					builder.append(TextDecorator.applyStyleIndex(TextDecorator.getFormattedString(getViewContext(), msg, args), Typeface.BOLD, Arrays.asList(args)));
			}
		}

		private static void onBonusRushEvent(ActionListener listener, Event event, View view, int position) {
			listener.onPopinBonusSelected(event);
		}
		
		private static void onPopinStarted(ActionListener listener, Event event, View view, int position) {
			listener.onEventToggled(event, true);
		}
		
		private static void onPopinPlaces(ActionListener listener, Event event, View view, int position) {
			listener.onPlacesSelected(event.places);
		}
		
		private static void onPopinPreviewClick(EventAdapter adapter, Event event, View view) {
			adapter.listener.onPopinSelected(event, false);
		}
		
		@Override protected void bindActions(ActionListener listener, Event event) {
			// The row click follows the same category groups as bindText. Bonus rush opens the
			// bonus, a started popin or a location popin toggles the event on, and every other
			// category opens its list of places.
			switch (event.category) {
				case POPIN_BONUS_RUSH:
					setOnItemClickListener((v, pos) -> onBonusRushEvent(listener, event, v, pos));
					break;
				case LOCATION_HAS_POPIN:
				case POPIN_STARTED:
					setOnItemClickListener((v, pos) -> onPopinStarted(listener, event, v, pos));
					break;
				default:
					setOnItemClickListener((v, pos) -> onPopinPlaces(listener, event, v, pos));
			}
		}
	}

	static class CampaignViewHolder extends BaseViewHolder {
		CampaignViewHolder(View view) {
			super(view);
			icon.setImageResource(R.drawable.activity_icon_campaign);
		}
		
		@Override protected void bindText(EventAdapter adapter, SpannableStringBuilder builder, Event event) {
			// A refund packs two parts, and they are swapped for the format, as for a bonus rush.
			if (event.category == Event.Category.REFUND) {
				String[] args = splitArguments(event);
				appendFormatted(getViewContext(), builder, event.category.expr, args[1], args[0]);
			} else {
				appendFormatted(getViewContext(), builder, event.category.expr, event.argument);
			}
		}
		
		private static void onCampaignReport(ActionListener listener, Event event, View view, int position) {
			listener.onCampaignSelected(event);
		}
		
		private static void onCampaignEvent(ActionListener listener, Event event, View view, int position) {
			listener.onRefundSelected(event);
		}

		@Override protected void bindActions(ActionListener listener, Event event) {
			switch (event.category) {
				case REPORT_BOTH:
				case REPORT_ENGAGEMENTS:
				case REPORT_GAINED_FOLLOWERS:
					setOnItemClickListener((v, pos) -> onCampaignReport(listener, event, v, pos));
					break;
				default:
					setOnItemClickListener((v, pos) -> onCampaignEvent(listener, event, v, pos));
			}
		}
	}

	static class RefundViewHolder extends BaseViewHolder {
		RefundViewHolder(View view) {
			super(view);
			icon.setImageResource(R.drawable.activity_icon_popin);
		}
		
		@Override protected void bindText(EventAdapter adapter, SpannableStringBuilder builder, Event event) {
			String[] args = splitArguments(event);
			// Unlike the refund case in CampaignViewHolder, the two parts are passed in their
			// packed order.
			appendFormatted(getViewContext(), builder, event.category.expr, args[0], args[1]);
		}
		
		private static void onRefundEvent(ActionListener listener, Event event, View view, int position) {
			listener.onPointsSelected(event);
		}

		@Override protected void bindActions(ActionListener listener, Event event) {
			setOnItemClickListener((v, pos) -> onRefundEvent(listener, event, v, pos));
		}
	}

	static class WarningViewHolder extends BaseViewHolder {
		WarningViewHolder(View view) {
			super(view);
			icon.setImageResource(R.drawable.activity_icon_warning);
		}
		
		@Override protected void bindText(EventAdapter adapter, SpannableStringBuilder builder, Event event) {
			// Only a reported post shows a preview. Every other category hides it, so a recycled
			// row loses the thumbnail of the previous post.
			switch (event.category) {
				case POST_REPORTED:
					preview.setVisibility(View.VISIBLE);
					FeedUtils.loadStickerThumbnail(getViewContext(), event.post.id, preview);
					break;
				default:
					preview.setVisibility(View.GONE);
			}
			appendFormatted(getViewContext(), builder, event.category.expr, event.argument);
		}
		
		private static void onReportEvent(ActionListener listener, Event event, View view, int position) {
			listener.onPopinBonusSelected(event);
		}

		private static void onReportDismiss(ActionListener listener, View view, int position) {
			listener.onDismissed();
		}

		private static void onWarningDismiss(ActionListener listener, View view, int position) {
			listener.onDismissed();
		}

		/**
		 * A reported post and the default case both only dismiss. POINTS_REVOKED is the one
		 * warning that passes its event to the listener.
		 */
		@Override protected void bindActions(ActionListener listener, Event event) {
			switch (event.category) {
				case POST_REPORTED:
					setOnItemClickListener((v, pos) -> onReportDismiss(listener, v, pos));
					break;
				case POINTS_REVOKED:
					setOnItemClickListener((v, pos) -> onReportEvent(listener, event, v, pos));
					break;
				default:
					setOnItemClickListener((v, pos) -> onWarningDismiss(listener, v, pos));
			}
		}
	}

	static class MegaphoneViewHolder extends BaseViewHolder {
		MegaphoneViewHolder(View view) {
			super(view);
			icon.setImageResource(R.drawable.activity_icon_megaphone);
		}
		
		@Override protected void bindText(EventAdapter adapter, SpannableStringBuilder builder, Event event) {
			appendFormatted(getViewContext(), builder, event.category.expr, event.argument);
		}
		
		private static void openCurrentUser(ActionListener listener, View view, int position) {
			// Opens the signed-in user from AccountStore, not a user taken from the event.
			listener.onUserSelected(AccountStore.getCurrentUser());
		}
		
		private static void onMegaphoneEvent(ActionListener listener, Event event, View view, int position) {
			listener.onGiftSelected(event);
		}

		private static void onMegaphoneDismiss(ActionListener listener, View view, int position) {
			listener.onMegaphoneAction();
		}

		@Override protected void bindActions(ActionListener listener, Event event) {
			switch (event.category) {
				case CUSTOMIZE_BIZ_PROFILE:
					setOnItemClickListener((v, pos) -> openCurrentUser(listener, v, pos));
					break;
				case CHECKOUT_NEW_FRAMYS:
					setOnItemClickListener((v, pos) -> onMegaphoneEvent(listener, event, v, pos));
					break;
				default:
					setOnItemClickListener((v, pos) -> onMegaphoneDismiss(listener, v, pos));
			}
		}
	}

	static class UserViewHolder extends BaseViewHolder {
		UserViewHolder(View view) {
			super(view);
			// User rows always show the badge. bindViewHolder replaces its image only when the
			// event has an icon type.
			badge.setVisibility(View.VISIBLE);
		}
		
		@Override protected void bindText(EventAdapter adapter, SpannableStringBuilder builder, Event event) {
			switch (event.category) {
				case SOMEONE_CLOSE_TO: {
					String uid = event.users.get(0).uid;
					// The same uid fills two format slots, so the string can name the user twice.
					appendFormatted(getViewContext(), builder, event.category.expr, uid, uid);
					break;
				}
				case SOMEONE_HAS_FOLLOWERS: {
					String uid = event.users.get(0).uid;
					appendFormatted(getViewContext(), builder, event.category.expr, uid, event.argument);
					break;
				}
				default:
					if (event.category.stackable) {
						appendUserNames(getViewContext(), builder, event.category.expr, event.users);
					} else {
						appendUserName(getViewContext(), builder, event.category.expr, event.users.get(0));
					}
			}
			// The headshot is always the first user's, for every category, so users must not be
			// empty. The tag lets the shared clickListener read the user back from the icon.
			User user = event.users.get(0);
			icon.setTag(user);
			icon.setOnClickListener(adapter.clickListener);
			UserUtils.loadUserHeadshot(getViewContext(), user, icon);
		}
		
		private static void onUserEvent(ActionListener listener, Event event, View view, int position) {
			listener.onEventSelected(event);
		}

		@Override protected void bindActions(ActionListener listener, Event event) {
			setOnItemClickListener((v, pos) -> onUserEvent(listener, event, v, pos));
		}
	}

	static class JourneyViewHolder extends BaseViewHolder {
		JourneyViewHolder(View view) {
			super(view);
			badge.setVisibility(View.VISIBLE);
		}
		
		@Override protected void bindText(EventAdapter adapter, SpannableStringBuilder builder, Event event) {
			switch (event.category) {
				case SOMEONE_VISIT_LOCATION:
					appendFormatted(
							getViewContext(), builder, event.category.expr, event.users.get(0).uid, event.argument);
					break;
				case SOMEONE_FOLLOW_100_LOCATION: {
					String uid = event.users.get(0).uid;
					appendFormatted(
							getViewContext(), builder, event.category.expr, uid, uid);
					break;
				}
				// Other journey categories append no text, so the row shows only the headshot and
				// the timestamp.
				default:
					break;
			}
			User user = event.users.get(0);
			icon.setTag(user);
			icon.setOnClickListener(adapter.clickListener);
			UserUtils.loadUserHeadshot(getViewContext(), user, icon);
		}
		
		private static void onJourneyEvent(ActionListener listener, Event event, View view, int position) {
			listener.onFollowersSelected(event);
		}

		@Override protected void bindActions(ActionListener listener, Event event) {
			setOnItemClickListener((v, pos) -> onJourneyEvent(listener, event, v, pos));
		}
	}

	static class PostViewHolder extends BaseViewHolder {
		PostViewHolder(View view) {
			super(view);
			preview.setVisibility(View.VISIBLE);
		}
		
		@Override protected void bindText(EventAdapter adapter, SpannableStringBuilder builder, Event event) {
			// The badge is shown on each bind because the reward categories hide it, and a
			// recycled holder would otherwise keep it hidden.
			badge.setVisibility(View.VISIBLE);
			boolean showUser = true;
			switch (event.category) {
				case USER_POST_AT_POI:
					appendFormatted(getViewContext(), builder, event.category.expr, event.users.get(0).uid, event.argument);
					showUser = false;
					break;
				case POPIN_REWARDS:
				case GIFT_REWARDS: {
					// Reward rows show a fixed icon instead of a headshot, and clear the tag and
					// the click listener. A later bind of another category calls
					// setOnClickListener, which makes the icon clickable again.
					int resId = event.category.equals(Event.Category.GIFT_REWARDS) ? R.drawable.activity_icon_gift : R.drawable.activity_icon_popin;
					icon.setImageResource(resId);
					icon.setTag(null);
					icon.setOnClickListener(null);
					icon.setClickable(false);
					badge.setVisibility(View.GONE);
					String[] args = splitArguments(event);
					appendFormatted(getViewContext(), builder, event.category.expr, args[1], args[0]);
					break;
				}
				case SOMEONE_CLOSE_TO: {
					String uid = event.users.get(0).uid;
					appendFormatted(getViewContext(), builder, event.category.expr, uid, uid);
					showUser = false;
					break;
				}
				case SAVE_COLLECTION: {
					// The collection title is the second split part. The user arguments follow
					// appendUserNames with the title added, so 4 users give {uid0, "3", title}
					// and, through the cap in formatCounted, the suffix 3.
					String title = splitArguments(event)[1];
					int size = event.users.size();
					String[] args = size > 2 ? 
							new String[] {event.users.get(0).uid, String.valueOf(size - 1), title } : 
							size == 2 ? new String[] {event.users.get(0).uid, event.users.get(1).uid, title} : 
								new String[] {event.users.get(0).uid, title};
					appendCounted(getViewContext(), builder, event.category.expr, size, args);
					showUser = false;
					break;
				}
				default:
					if (event.category.stackable) {
						appendUserNames(getViewContext(), builder, event.category.expr, event.users);
						showUser = false;
					} else {
						appendUserName(getViewContext(), builder, event.category.expr, event.users.get(0));
						showUser = false;
					}
			}
			// The preview click is chosen separately from the text, by category. A saved
			// collection opens its showroom, comment categories open the post as live, and any
			// other category opens it normally.
			switch (event.category) {
				case SAVE_COLLECTION:
					preview.setOnClickListener((v) -> onCollectionPreviewClick(adapter, event, v));
					break;
				case POST_COMMENT:
				case MENTION_POST_COMMENT:
				case COMMENT_UTAG:
					preview.setOnClickListener((v) -> onCommentPreviewClick(adapter, event, v));
					break;
				default:
					preview.setOnClickListener((v) -> onPostPreviewClick(adapter, event, v));
			}
			// Every post row loads a thumbnail from event.post.id, so a post is required for all
			// categories here.
			FeedUtils.loadStickerThumbnail(getViewContext(), event.post.id, preview);
			// Every branch except the two reward categories clears showUser. So every category
			// except the rewards replaces the icon with the first user's headshot.
			if (!showUser) { // overwrite if applicable
				User user = event.users.get(0);
				icon.setTag(user);
				icon.setOnClickListener(adapter.clickListener);
				UserUtils.loadUserHeadshot(getViewContext(), user, icon);
			}
		}
		
		private static void onCommentPreviewClick(EventAdapter adapter, Event event, View view) {
			adapter.listener.onPopinSelected(event, true);
		}
		
		/**
		 * Not static, because showShowroom is an instance method of this holder.
		 */
		private void onCollectionPreviewClick(EventAdapter adapter, Event event, View view) {
			showShowroom(adapter.listener, event);
		}

		private static void onPostPreviewClick(EventAdapter adapter, Event event, View view) {
			adapter.listener.onPopinSelected(event, false);
		}

		private static void onMentionEvent(ActionListener listener, Event event, View view, int position) {
			listener.onPopinSelected(event, true);
		}
		
		private void onCollectionEvent(ActionListener listener, Event event, View view, int position) {
			showShowroom(listener, event);
		}

		private static void onCommentTagEvent(ActionListener listener, Event event, View view, int position) {
			listener.onCommentSelected(event);
		}

		private static void onRewardEvent(ActionListener listener, Event event, View view, int position) {
			listener.onPopinBonusSelected(event);
		}
		
		private static void onDefaultPostEvent(ActionListener listener, Event event, View view, int position) {
			listener.onPopinSelected(event, false);
		}
		
		/**
		 * Row clicks use their own grouping. SOMEONE_CLOSE_TO opens the comment, unlike in
		 * UserViewHolder where it opens the event.
		 */
		@Override protected void bindActions(ActionListener listener, Event event) {
			switch (event.category) {
				case SOMEONE_CLOSE_TO:
					setOnItemClickListener((v, pos) -> onCommentTagEvent(listener, event, v, pos));
					break;
				case POPIN_REWARDS:
				case GIFT_REWARDS:
					setOnItemClickListener((v, pos) -> onRewardEvent(listener, event, v, pos));
					break;
				case SAVE_COLLECTION:
					setOnItemClickListener((v, pos) -> onCollectionEvent(listener, event, v, pos));
					break;
				case POST_COMMENT:
				case MENTION_POST_COMMENT:
				case COMMENT_UTAG:
					setOnItemClickListener((v, pos) -> onMentionEvent(listener, event, v, pos));
					break;
				default:
					setOnItemClickListener((v, pos) -> onDefaultPostEvent(listener, event, v, pos));
			}
		}
		
		/**
		 * Needs at least three split parts: showroom id, name and type. It writes into info.fPst,
		 * so a new ShowroomInfo must already hold a non-null fPst. The owner is always the
		 * signed-in user.
		 */
		void showShowroom(ActionListener listener, Event event)	{
			String[] args = splitArguments(event);
			ShowroomInfo info = new ShowroomInfo();
			info.srmId = args[0];
			info.srmN = args[1];
			info.type = args[2];
			info.fPst.id = event.post.id;
			info.owner = AccountStore.getCurrentUser();
			listener.onShowroomSelected(info);
		}
	}

	/**
	 * Row clicks capture this value when the row is bound. Preview, avatar and long-press handlers
	 * read it when the click happens.
	 */
	private ActionListener listener;
	/**
	 * One listener is shared by every avatar icon. The user comes from the tag that bindText set
	 * on the clicked icon.
	 */
	private final View.OnClickListener clickListener = this::onUserClick;

	/**
	 * The list is raw, but every item must be an Event, because getItemViewType and bindViewHolder
	 * cast each one.
	 */
	public EventAdapter(Fragment fragment, List events) {
		super(fragment, events);
	}
	
	private void onUserClick(View view) {
		listener.onUserSelected((User) view.getTag());
	}
	
	public void setListener(ActionListener l) {
		listener = l;
	}
	
	/**
	 * Receives every row click, avatar click, preview click and long press. Android runs click
	 * callbacks on the main thread.
	 */
	public static interface ActionListener {
		void onUserSelected(User user);
		void onEventSelected(Event event);
		void onShowroomSelected(ShowroomInfo info);
		void onMegaphoneAction();
		void onPlacesSelected(List<Place> places);
		void onPoiSelected(Event event);
		void onPoiPostsSelected(Event event);
		void onPopinSelected(Event event, boolean isLive);
		void onCommentSelected(Event event);
		void onFollowersSelected(Event event);
		void onEventToggled(Event event, boolean enabled);
		void onTagSelected(Event event);
		void onLookingSelected(Event event);
		void onDefaultSelected(Event event);
		void onPopinBonusSelected(Event event);
		void onPointsSelected(Event event);
		void onRefundSelected(Event event);
		void onCampaignSelected(Event event);
		void onGiftSelected(Event event);
		void onDismissed();
		void onEventLongPressed(Event event);
	}
	
	@Override public int getItemViewType(int position) {
		// Categories that share a ViewType share a holder class and its recycled views.
		// createEventViewHolder turns the ordinal back into a ViewType with fromOrdinal.
		return ((Event) getItem(position)).category.type.ordinal();
	}
	
	public BaseViewHolder createEventViewHolder(ViewGroup parent, int type) {
		// Every holder inflates the same layout and differs only in what it sets on the shared
		// fields.
		View view = createItemView(parent, R.layout.event_view);
		switch (Event.ViewType.fromOrdinal(type)) {
			case POST:
				return new PostViewHolder(view);
			case USER:
				return new UserViewHolder(view);
			case JOURNEY:
				return new JourneyViewHolder(view);
			case POI:
				return new PoiViewHolder(view);
			case LOOKING:
				return new LookingViewHolder(view);
			case TAG:
				return new TagViewHolder(view);
			case POPIN:
				return new PopinViewHolder(view);
			case REFUND:
				return new RefundViewHolder(view);
			case CAMPAIGN:
				return new CampaignViewHolder(view);
			case WARNING:
				return new WarningViewHolder(view);
			case MEGAPHONE:
				return new MegaphoneViewHolder(view);
			// Any view type not listed above gets the default holder, with its generic icon and
			// formatting.
			default:
				return new DefaultViewHolder(view);
		}
	}

	@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createEventViewHolder(parent, viewType);
	}

	/**
	 * bindText runs first, because it can change the icon and preview, and the finished text is
	 * only set after it returns. bindActions then replaces the row click listener left by the
	 * previous event.
	 */
	public void bindViewHolder(BaseViewHolder holder, int position) {
		Event item = (Event) getItem(position);
		String timestamp = TimeUtils.timeAgo(item.createdAt);
		SpannableStringBuilder text = new SpannableStringBuilder();
		holder.bindText(this, text, item);
		holder.bindActions(listener, item);
		holder.itemLayout.setOnLongClickListener((v) -> this.onEventLongClick(item, v));
		ImageView badge = holder.badge;
		String type = item.getIconType();
		// With an empty or null icon type, the badge keeps the image from its previous bind.
		if (!TextUtils.isEmpty(type)) {
			badge.setImageResource(Event.getNotificationBadge(getContext(), type));
		}
		holder.text.setText(text);
		holder.timestamp.setText(timestamp);
		// The selected state marks unread events, so the row background can reflect it.
		holder.itemView.setSelected(item.unread);
	}

	private boolean onEventLongClick(Event item, View v) {
		if (listener != null) listener.onEventLongPressed(item);
		// Returning true consumes the long press, so the item click does not fire as well. This
		// holds even when no listener is set.
		return true;
	}

	@Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((BaseViewHolder) holder, position);
	}
}
