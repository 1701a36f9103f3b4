/*
 * Builds a rounded card entirely in code: a cropped image filling the card, a bottom gradient over
 * it, a bold white title at the bottom, and above the title an icon followed by a pop-in badge.
 * setData fills the card from either a GeoInfo or a PopularTag, records the group and slot indices
 * it was given, and hides the image until its thumbnail loads. The getters let the page, which
 * receives the tapped view from DiscoverAdapter's listener, read back the data and position behind
 * a card.
 */
package com.talrato.moment.ui.discover;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.bitblast.LoadRequest;
import com.talrato.moment.sdk.model.PopularTag;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.sdk.model.poi.Place;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.SequenceImageView;
import com.talrato.moment.widget.rounded.RoundedImageView;

public class RandomRoundView extends RelativeLayout {
	public RoundedImageView image;
	public TextView title;
	public ImageView icon;
	public SequenceImageView popInView;

	private int index;
	private int subIndex;
	private GeoInfo geoInfo;
	private PopularTag popularTag;

	public RandomRoundView(Context context) {
		super(context);
		setLayoutParams(new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		setBackgroundColor(Color.WHITE);

		image = new RoundedImageView(context);
		// Children get ids so RelativeLayout rules can refer to them: icon and badge sit ABOVE the
		// title, and the badge sits END_OF the icon.
		image.setId(0x1000);
		image.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setBackgroundColor(Color.WHITE);
		addView(image);

		ImageView gradient = new ImageView(context);
		gradient.setId(0x1001);
		// Added after the image, so the 44dp gradient is drawn on top of the image's bottom edge,
		// behind the later title.
		gradient.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPixels(44.0F)));
		gradient.setImageResource(R.drawable.gradient_bottom_up_round_bg);
		((LayoutParams) gradient.getLayoutParams()).addRule(ALIGN_PARENT_BOTTOM);
		addView(gradient);

		title = new TextView(context);
		title.setId(0x1002);
		title.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		title.setPadding(ViewUtils.dpToPixels(6.0F), ViewUtils.dpToPixels(4.0F), ViewUtils.dpToPixels(6.0F), ViewUtils.dpToPixels(6.0F));
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setTextColor(Color.WHITE);
		title.setTextSize(12.0F);
		// Long titles wrap to at most five lines and are then cut with an ellipsis at the end.
		title.setMaxLines(5);
		title.setEllipsize(TextUtils.TruncateAt.END);
		((LayoutParams) title.getLayoutParams()).addRule(ALIGN_PARENT_BOTTOM);
		addView(title);

		icon = new ImageView(context);
		icon.setId(0x1003);
		icon.setLayoutParams(new LayoutParams(ViewUtils.dpToPixels(24.0F), ViewUtils.dpToPixels(24.0F)));
		((LayoutParams) icon.getLayoutParams()).addRule(ABOVE, title.getId());
		((LayoutParams) icon.getLayoutParams()).setMarginStart(ViewUtils.dpToPixels(6.0F));
		addView(icon);

		popInView = new SequenceImageView(context);
		popInView.setId(0x1004);
		popInView.setLayoutParams(new LayoutParams(ViewUtils.dpToPixels(40.0F), ViewUtils.dpToPixels(24.0F)));
		((LayoutParams) popInView.getLayoutParams()).addRule(ABOVE, title.getId());
		((LayoutParams) popInView.getLayoutParams()).addRule(END_OF, icon.getId());
		((LayoutParams) popInView.getLayoutParams()).setMarginStart(ViewUtils.dpToPixels(6.0F));
		addView(popInView);
	}

	/**
	 * Both model fields are cleared first so a recycled card never reports the previous object;
	 * for an object of any other type the card is made visible with its old title, icon and image
	 * left in place.
	 */
	public void setData(Object obj, int index, int subIndex) {
		this.index = index;
		this.subIndex = subIndex;
		this.geoInfo = null;
		this.popularTag = null;
		setVisibility(VISIBLE);
		if (obj instanceof GeoInfo) {
			this.geoInfo = (GeoInfo) obj;
			title.setText(geoInfo.place.name);
			int icon = Place.getIcon(getContext(), geoInfo.place.type);
			// Place.getIcon results of zero or below fall back to a fixed place icon.
			this.icon.setImageResource(icon > 0 ? icon : R.drawable.poi_icon_3);
			// The badge is shown only when hasPopIn is true, but its drawable is chosen from
			// popIn.type in either case.
			this.popInView.setVisibility(geoInfo.hasPopIn() ? VISIBLE : GONE);
			popInView.setImageResource("g".equals(geoInfo.popIn.type) //
					? R.drawable.gift_mark_24 : R.drawable.popin_mark_24);
			// hidden until the thumbnail has loaded
			image.setVisibility(INVISIBLE);
            FeedUtils.loadStickerWithCallback(getContext(), geoInfo.post.id, image, new LoadRequest.LoadCallback() {
                @Override
                public void onSuccess() {
                    image.setVisibility(VISIBLE);
                }

                @Override
                public void onError() {
                }
            });
		} else if (obj instanceof PopularTag) {
			this.popularTag = (PopularTag) obj;
			// The title is the tag passed through the hashtag string resource.
			title.setText(this.getContext().getString(R.string.hashtag, popularTag.tag));
			icon.setImageResource(R.drawable.hashtag_icon_discover);
			popInView.setVisibility(GONE);
			image.setVisibility(INVISIBLE);
            // Hashtag cards load the thumbnail of the tag's feed source post, with the same
            // hide-until-loaded handling.
            FeedUtils.loadStickerWithCallback(getContext(), popularTag.feed.source.id, image, new LoadRequest.LoadCallback() {
                @Override
                public void onSuccess() {
                    image.setVisibility(VISIBLE);
                }

                @Override
                public void onError() {
                }
            });
		}
	}

	public int getIndex() {
		return index;
	}

	public int getSubIndex() {
		return subIndex;
	}

	public GeoInfo getGeoInfo() {
		return geoInfo;
	}

	public PopularTag getPopularTag() {
		return popularTag;
	}
}
