/*
 * Shows the business owner of a place in the geo info list: headshot, uid, name, a colored profile
 * icon, a reclaim hint and a message button. The constructor wires the message button once, and
 * bind refreshes every field from geo.biz. The adapter's loading flag is shared state: the first
 * bind that finds it set clears it and starts a delayed bounce chain on the whole row.
 */
package com.talrato.moment.ui.geoinfo.vh;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.ui.geoinfo.GeoinfoAdapter;
import com.talrato.moment.util.TextDecorator;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.widget.AppImageButton;
import com.talrato.moment.widget.color.ColorIcon;

public class BusinessOwnerViewHolder extends BaseGeoinfoViewHolder {

    @BindView(R.id.imageview_icon)
    ImageView iconImage;

    @BindView(R.id.biz_uid_textview)
    TextView bizUidText;

    @BindView(R.id.biz_color_icon)
    ColorIcon bizColorIcon;

    @BindView(R.id.biz_name_textview)
    TextView bizNameText;

    @BindView(R.id.biz_reclaim_textview)
    public TextView bizReclaimText;

    @BindView(R.id.button_action)
    public AppImageButton messageButton;

    public BusinessOwnerViewHolder(GeoinfoAdapter adapter, ViewGroup parent, View itemView) {
        super(adapter, parent, itemView);
        // Set once per holder; adapter.callback is read at tap time, so a callback assigned later
        // is still reached.
        messageButton.setOnClickListener(v -> onMessageClick(adapter, v));
    }

    private static void onMessageClick(GeoinfoAdapter adapter, View v) {
        if (adapter.callback != null) adapter.callback.onMessageRequested();
    }

    @Override
    public void bind(GeoinfoAdapter adapter, int position, GeoInfo geo) {
        super.bind(adapter, position, geo);

        UserUtils.loadUserHeadshot(getViewContext(), geo.biz, iconImage);
        bizUidText.setText(geo.biz.uid);
        bizNameText.setText(geo.biz.name);
        bizColorIcon.setImageResourceId(R.drawable.biz_profile_icon_alpha);
        // Bot owners use a fixed color in place of the owner's own color.
        bizColorIcon.setColor(geo.biz.isBot ? 0xFF9B9B9B : geo.biz.getColor());
        bizColorIcon.setAutoReverse(false);
        bizReclaimText.setText(Html.fromHtml(TextDecorator.wrapResource(getViewContext(), R.string.geoinfo_biz_reclaim, "<b><font color=\"#9b5baa\">", "</font></b>")));
        // The reclaim hint shows only for a bot owner that is not the current user; the message
        // button shows only when the owner is neither the user nor a bot, and INVISIBLE keeps its
        // space.
        bizReclaimText.setVisibility(geo.biz.isMe() ? View.GONE : geo.biz.isBot ? View.VISIBLE : View.GONE);
        messageButton.setVisibility(geo.biz.isMe() ? View.INVISIBLE : geo.biz.isBot ? View.INVISIBLE : View.VISIBLE);

        // Clearing the flag before animating means only one bind per loading cycle bounces, even
        // when the row is rebound.
        if (adapter.loading) {
            adapter.loading = false;
            startBounceAnimation();
        }
    }

    public void startBounceAnimation() {
        // Timeline from this call: at 500 ms the row shrinks to 0.9 over 100 ms, at 600 ms it
        // grows to 1.05 over 300 ms, and at 900 ms it settles to 1.0 over 800 ms.
        itemView.postDelayed(() -> playPressAnimation(), 500);
    }

    private void playPressAnimation() {
        itemView.startAnimation(createScaleAnimation(1.0f, 0.9f, 100));
        itemView.postDelayed(() -> playReleaseAnimation(), 100);
        itemView.postDelayed(() -> playSettleAnimation(), 400);
    }

    private void playReleaseAnimation() {
        itemView.startAnimation(createScaleAnimation(0.9f, 1.05f, 300));
    }

    private void playSettleAnimation() {
        itemView.startAnimation(createScaleAnimation(1.05f, 1.0f, 800));
    }

    public Animation createScaleAnimation(float from, float to, long duration) {
        // The pivot sits at half the view's own width and height, so the row scales about its
        // center.
        ScaleAnimation scaleAnimation = new ScaleAnimation(from, to, from, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(duration);
        return scaleAnimation;
    }
}
