/*
 * Builds the share page for a post, with ShareInfo type "0" and the source post's id. The header
 * shows the author's avatar and the post's sticker image, scaled through an image matrix to fit
 * the header's width, and the title highlights the author's uid and the place name. Each tap on a
 * share target logs an analytics event. Each finished share records insight entries for the
 * publisher and, when the place is claimed, for its business. open sets feed, which all of these
 * read.
 */
package com.talrato.moment.ui.share;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.bitblast.ImageLoader;
import com.talrato.moment.bitblast.ImageTarget;
import com.talrato.moment.sdk.api.InsightApi;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.ViewFitter;

import java.util.Arrays;

public class PostSharePage extends SharePage {
    private static final String TAG = PostSharePage.class.getSimpleName();

    static public void open(LayerFragment ctx, Feed feed) {
        PostSharePage page = new PostSharePage();
        page.feed = feed;
        ctx.startFragment(page);
    }

    /**
     * Set by open and read by ShareInfo, bindHeader, bindTitle, onShared and getSnapshotPath.
     */
    Feed feed;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShareInfo(new ShareInfo() {
            @Override public String getType() { return "0"; }
            // ShareInfo and the snapshot path use feed.source.id, while the insight records in
            // onShared use feed.id.
            @Override public String getId() { return feed.source.id; }
            @Override public String getTitleText() { return getString(R.string.share_out_post, feed.source.user.uid); }
            @Override public String getSubtitleText() { return getString(R.string.share_out_post, feed.source.user.uid); }
            @Override public String getFullText() {
                // The second line is the feed's own description, added as it is.
                return getString(R.string.share_on_talrato, feed.source.user.uid) + "\n" +
                        feed.description;
            }
        });
    }

    @Override public void onFragmentCreated(View view, Bundle savedInstanceState) {
        super.onFragmentCreated(view, savedInstanceState);
        setScreenName("Post_Share");
    }

    @Override protected void shareWithSnapshot(ShareItem item) {
        super.shareWithSnapshot(item);
        // Logged on every tap, including taps that only scroll back to the header and taps whose
        // upload later fails.
        AnalyticsHelper.logEvent("Engag", "Share");
    }

    @Override protected void onShared(ShareItem item) {
        // On a claimed place the business always gets records "34" and "153" for the post, and the
        // publisher gets "34" only when it is not that business; on an unclaimed place only the
        // publisher gets "34".
        if (feed.geo.isClaimed()) {
            if (!feed.getPublisher().equals(feed.geo.biz)) // 發文者是否可 add post engagement share 由 server 判斷
                InsightApi.addInsightRecordWithNote(feed.getPublisher().id, "34", feed.id, null, feed.geo.getId(), null, "Po文者是否可 add post engagement share 由 server 判斷");
            // A publisher equal to the business therefore gets a single "34" record, not two.
            InsightApi.addInsightRecord(feed.geo.biz.id, "34", feed.id, null, feed.geo.getId(), null);
            InsightApi.addInsightRecord(feed.geo.biz.id, "153", feed.id, null, feed.geo.getId(), null);
        } else {
            InsightApi.addInsightRecordWithNote(feed.getPublisher().id, "34", feed.id, null, feed.geo.getId(), null, "Po文者是否可 add post engagement share 由 server 判斷");
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.share_post_view, parent, false);
    }

    @Override protected void bindHeader(View header) {
        Logger.debug(TAG, "onInvalidateBanner { user: " + feed.source.user.id + ", post: " + feed.source.id + " }");
        ImageView avatarView = (ImageView) header.findViewById(R.id.iv_avatar);
        loadAvatar(avatarView, feed.source.user.id, feed.source.id);

        ImageView screenshotView = (ImageView) header.findViewById(R.id.iv_screenshot);
        // MATRIX scale type makes the matrix set in onResult alone decide where the bitmap is
        // drawn.
        screenshotView.setScaleType(ImageView.ScaleType.MATRIX);

        // The sticker is fetched from its URL and stored at the snapshot cache file named by the
        // source post id.
        ImageLoader.with(getContext()).load(FeedUtils.stickerUrl(getContext(), feed.source.id))
                .path(FileUtils.getSnapshotCacheFile(feed.source.id).getPath())
                .intoTarget(new ImageTarget<Bitmap>() {
                    @Override public void onResult(Bitmap bitmap, ImageLoader.LoadedFrom from) {
                        // A page that was detached before the download finished gets no view
                        // update.
                        if (isAdded()) {
                            Rect bounds = new Rect(), clip = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                            Rect frame = new Rect(0, 0, header.getWidth(), header.getHeight());
                            // ViewFitter fills bounds from the bitmap's clip and the header frame,
                            // and the matrix below maps clip onto bounds.
                            ViewFitter.fitByWidth(bounds, clip, frame);

                            // tx centers the image horizontally and is computed in integers, so an
                            // odd gap rounds down; a 1080-wide frame, 540-wide bounds and a
                            // 270-wide bitmap give tx 270 and sx 2.
                            float tx = (frame.width() - bounds.width()) / 2, sx = bounds.width() * 1.f / clip.width(), sy = bounds.height() * 1.f / clip.height();
                            Matrix m = new Matrix();
                            m.setTranslate(tx, 0);
                            // preScale applies the scale before the translation, so the bitmap is
                            // scaled and then moved right by tx, with its top kept at 0.
                            m.preScale(sx, sy);

                            screenshotView.setImageMatrix(m);
                            screenshotView.setImageBitmap(bitmap);
                        }
                    }
                    @Override public void setError(Drawable errorDrawable) {
                        // On failure only a warning with the snapshot path is logged, and the
                        // screenshot view keeps what it had.
                        Logger.warn(TAG, "cannot download " + getSnapshotPath());
                    }
                    @Override public void setPlaceholder(Drawable placeHolderDrawable) { }
                });
    }

    @Override
    protected void bindTitle(TextView view) {
        String username = feed.source.user.uid;
        String location = feed.geo.getName();
        int value = R.string.share_notif;
        // share_notif is filled with the uid and the place name, and both are then passed as
        // keywords to highlight.
        CharSequence text = buildHighlightedText(getString(value, username, location), Arrays.asList(username, location));
        view.setText(text);
    }

    @Override public String getSnapshotPath() {
        // A source post id "abc" gives pst/abc.jpg.
        return "pst/" + feed.source.id + ".jpg";
    }
}
