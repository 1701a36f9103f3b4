/*
 * Shows a list of Subject rows in a RecyclerView. A row is either the user's own profile entry or
 * a place with its address. Every row uses one layout built in code by PoiItemLayout and filled by
 * PoiViewHolder.bind. A tap forwards the row's Subject to the registered listener and then rebinds
 * every row. The adapter keeps the caller's list itself, so changes to it appear on the next
 * notify.
 */
package com.talrato.moment.ui.biz.poilist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talrato.moment.R;
import com.talrato.moment.sdk.model.Subject;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.widget.AppRecyclerView.BaseListAdapter;
import com.talrato.moment.widget.AppRecyclerView.BaseViewHolder;
import com.talrato.moment.widget.CircleImageView;
import com.talrato.moment.widget.easyview.FreeLayout;
import com.talrato.moment.widget.easyview.FreeTextView;

import java.util.List;

public class PoiAdapter extends BaseListAdapter {
	private List<Subject> pois;
	private PoiClickListener listener;

	/**
	 * Creation and binding are routed to createHolder and bindHolder.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((BaseViewHolder) holder, position);
	}

	/**
	 * getItem hands the base adapter the Subject at that position.
	 */
	@Override
	public Object getItem(int position) {
		return getPoi(position);
	}

	public PoiAdapter(Fragment fragment, List<Subject> pois) {
		super(fragment, pois);
		this.pois = pois;
	}

	public Subject getPoi(int position) {
		// An out-of-range position throws from List.get.
		return pois.get(position);
	}

	@Override
	public int getItemCount() {
		return pois.size();
	}

	/**
	 * viewType is ignored, because every row gets the same PoiItemLayout.
	 */
	public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
		return new PoiViewHolder(parent, new PoiItemLayout(getContext()));
	}

	/**
	 * The click reads the Subject at the position captured when the row was bound.
	 * notifyDataSetChanged then rebinds all rows, so a change the listener makes, such as what
	 * isEnabled reports, is redrawn in the badges.
	 */
	public void bindHolder(BaseViewHolder holder, final int position) {
		((PoiViewHolder) holder).bind(getPoi(position));
		((PoiViewHolder) holder).content.setOnClickListener(v -> {
			if (listener != null)
				listener.onPoiClick(getPoi(position));
			notifyDataSetChanged();
		});
	}

	public void setListener(PoiClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Row layout is built in code.
	 */
	private class PoiItemLayout extends FreeLayout {

		public ImageView badge;
		public TextView title;
		public TextView subtitle;

		public CircleImageView avatar;
		public ImageView icon;

		/**
		 * A grey outer frame holds a white row with 16 dp vertical padding. The row has a 40 dp
		 * avatar at the start with a 16 dp icon overlaid on its bottom-end corner, and a 40 dp
		 * badge at the end. Between them sits a text frame with a bold one-line title and a
		 * multi-line grey subtitle below it.
		 */
		public PoiItemLayout(Context context) {
			super(context);
			setBackgroundColor(0xfff5f5f5);
			setPaddingInDp(this, 0, 0, 0, 0);
			{
				FreeLayout content = addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				content.setBackgroundColor(Color.WHITE);
				setPaddingInDp(content, 0, 16, 0, 16);

				FreeLayout avatarFrame = content.addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
						new int[]{RelativeLayout.CENTER_VERTICAL});
				setWidthInDp(avatarFrame, 40);
				setHeightInDp(avatarFrame, 40);
				setMarginInDp(avatarFrame, 16, 0, 0, 0);

				avatar = avatarFrame.addFreeView(new CircleImageView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				avatar.setImageResource(R.drawable.search_page_icon_poi);
				icon = avatarFrame.addFreeView(new ImageView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
						new int[]{RelativeLayout.ALIGN_PARENT_END, RelativeLayout.ALIGN_PARENT_BOTTOM});
				icon.setImageResource(R.drawable.location_icon_24h_profile);
				setWidthInDp(icon, 16);
				setHeightInDp(icon, 16);

				// The badge is added before the text frame because the text frame is anchored
				// START_OF the badge and END_OF the avatar frame. This keeps long titles from
				// running under the badge.
				badge = content.addFreeView(new ImageView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
						new int[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_END});
				setWidthInDp(badge, 40);
				setHeightInDp(badge, 40);
				badge.setImageResource(R.drawable.select_chat_room_list);
				setMarginInDp(badge, 0, 0, 12, 0);
				{
					FreeLayout textFrame = content.addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
							new int[]{RelativeLayout.CENTER_VERTICAL}, avatarFrame, new int[]{RelativeLayout.END_OF},
							badge, new int[]{RelativeLayout.START_OF});
					setMarginInDp(textFrame, 16, 0, 16, 0);
					{
						title = textFrame.addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						title.setTypeface(null, Typeface.BOLD);
						title.setTextColor(Color.BLACK);
						title.setTextSize(14);
						title.setSingleLine();
						// An over-long title is cut with an ellipsis at its end.
						title.setEllipsize(TextUtils.TruncateAt.END);
						subtitle = textFrame.addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, title,
								new int[]{RelativeLayout.BELOW});
						subtitle.setTextColor(0xff9b9b9b);
						subtitle.setTextSize(13);
						subtitle.setSingleLine(false);
					}
				}
			}
		}
	}

	private class PoiViewHolder extends BaseViewHolder {

		private PoiItemLayout content;
		private Subject poi;

		public PoiViewHolder(ViewGroup parent, PoiItemLayout content) {
			super(content);
			this.content = content;
		}

		/**
		 * A user entry takes priority over geoInfo. Each branch resets every view it touches,
		 * because holders are recycled between rows. A Subject with neither user nor geoInfo
		 * updates only the badge, so the other views keep what this holder last showed.
		 */
		public void bind(Subject poi) {
			this.poi = poi;
			if (poi.user != null) {
				// The profile row gets 24 dp of extra top and bottom padding on the outer frame.
				// The place branch resets that padding to 0.
				content.setPaddingInDp(content, 0, 24, 0, 24);
				content.title.setText(R.string.insights_your_profile);
				content.subtitle.setVisibility(View.GONE);
				UserUtils.loadUserHeadshot(getViewContext(), poi.user, content.avatar);
				content.icon.setVisibility(View.GONE);
			} else if (poi.geoInfo != null) {
				content.setPaddingInDp(content, 0, 0, 0, 0);
				content.title.setText(poi.geoInfo.place.name);
				content.subtitle.setVisibility(View.VISIBLE);
				content.subtitle.setText(poi.geoInfo.place.address);
				content.avatar.setImageResource(R.drawable.search_page_icon_poi);
				content.icon.setVisibility(View.GONE);

				// When the place has a post, its sticker replaces the default pin image and the
				// small corner icon is shown.
				if (poi.geoInfo.post != null && poi.geoInfo.hasPost()) {
					FeedUtils.loadStickerWithFade(poi.geoInfo.post.id, content.avatar);
					content.icon.setVisibility(View.VISIBLE);
				}
			}
			// INVISIBLE rather than GONE keeps the badge's space, so the text frame is the same
			// width whether or not the row is enabled.
			content.badge.setVisibility(poi.isEnabled() ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Receives the Subject of the tapped row.
	 */
	public static interface PoiClickListener {
		void onPoiClick(Subject poi);
	}
}
