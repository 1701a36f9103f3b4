/*
 * Shows a story either as a circular icon or as an animated avatar. It inflates its child layout
 * once and binds the child views through ButterKnife. setStory first hides every child, then picks
 * one of three display modes by avatarSize. User stories in modes 1 and 2 go to the avatar view;
 * stickers and mode 3 use the icon. The badge and highlight setters check avatar.isShown, so those
 * stay hidden while the avatar is on screen. The story field is also read by the mode 2 download
 * callback to drop results for a story that is no longer bound.
 */
package com.talrato.moment.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.rastermill.FrameSequence;
import android.support.rastermill.FrameSequenceDrawable;
import android.support.rastermill.FrameSequenceImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.bitblast.ImageLoader;
import com.talrato.moment.bitblast.ImageTarget;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.util.AvatarCache;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.story.UserStory;
import com.talrato.moment.sdk.model.story.BaseStory;
import com.talrato.moment.service.download.DownloadManager;

import java.io.File;
import java.io.FileInputStream;

public class StoryIconView extends FrameLayout {
    private static final String TAG = StoryIconView.class.getSimpleName();
    private Drawable placeholder;
    private BaseStory story;

    @BindView(R.id.story_layout)
    ViewGroup storyLayout;

    @BindView(R.id.imageview_icon)
    CircleImageView icon;

    @BindView(R.id.imageview_loading)
    ImageView loading;

    @BindView(R.id.imageview_highlight)
    ImageView highlight;

    @BindView(R.id.imageview_badge)
    ImageView badge;

    @BindView(R.id.imageview_red_dot)
    ImageView redDot;

    @BindView(R.id.imageview_avatar)
    FrameSequenceImageView avatar;

    public StoryIconView(Context context) {
        this(context, null);
    }

    public StoryIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoryIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The optional storyPlaceholder attribute is read here, before init, because init applies
        // it to the icon as soon as the layout is bound.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StoryIconView);
            if (ta.hasValue(R.styleable.StoryIconView_storyPlaceholder)) {
                placeholder = ta.getDrawable(R.styleable.StoryIconView_storyPlaceholder);
            }
            ta.recycle();
        }

        init();
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    public void init() {
        // init runs from both the constructor and onFinishInflate; the child-count guard makes the
        // second call a no-op once the layout has been inflated.
        if (getChildCount() == 0) {
            inflate(getContext(), R.layout.story_view, this);

            ButterKnife.bind(this);

            if (placeholder != null) {
                icon.setImageDrawable(placeholder);
            }
            highlight.setVisibility(View.GONE);
            hideLoading();
        }
    }

    public void showLoading() {
        // Returns early while the avatar is showing, or while a rotation is still running, so
        // repeated calls never stack or restart the spinner.
        if (avatar.isShown()) return;

        Animation a = loading.getAnimation();
        if (a != null && !a.hasEnded()) return;

        // One full turn about the view's centre every 500 ms, repeating until hideLoading clears
        // it.
        a = new RotateAnimation(0.f, 360.f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        a.setInterpolator(new LinearInterpolator());
        a.setRepeatCount(Animation.INFINITE);
        a.setDuration(500);

        loading.setVisibility(View.VISIBLE);
        loading.startAnimation(a);
    }

    public void hideLoading() {
        loading.clearAnimation();
        loading.setVisibility(View.GONE);
    }

    public void setBadge(int resId) {
        badge.setImageResource(resId);
    }

    public void setBadgeVisible(boolean visible) {
        // While the avatar is shown, the badge stays hidden unless the story's user is the current
        // user; otherwise it follows the argument.
        if (avatar.isShown() && !((UserStory) story).getUser().isMe()) {
            badge.setVisibility(GONE);
        } else {
            badge.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setHighlightEnabled(boolean enabled) {
        if (avatar.isShown()) highlight.setSelected(false);
        else highlight.setSelected(enabled);
    }

    public void setHighlightVisible(boolean visible) {
        if (avatar.isShown()) highlight.setVisibility(GONE);
        else highlight.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public BaseStory getStory() {
        return story;
    }

    /**
     * Display a user/sticker story
     *
     * @param story Cannot be null
     * @param avatarSize 1 for the story icon, 2 for the avatar story, anything else for the simple story
     */
    public void setStory(final BaseStory story, int avatarSize) {
        // Every child is hidden before a mode is chosen, so nothing from a previously bound story
        // stays visible when the view is reused.
        this.story = story;

        avatar.setVisibility(GONE);

        redDot.setVisibility(GONE);
        icon.setVisibility(GONE);
        highlight.setVisibility(GONE);
        hideLoading();
        badge.setVisibility(GONE);

        if (1 == avatarSize) showStoryIcon(story);
        else if (2 == avatarSize) showAvatarStory(story);
        else showSimpleStory(story);
    }

    private void showStoryIcon(BaseStory story) {
        icon.setVisibility(VISIBLE);
        badge.setVisibility(VISIBLE);

        icon.setImageResource(R.drawable.default_head_icon);

        if (story instanceof UserStory) {
            // User stories use a 72 x 112 dp layout; the icon and badge made visible just above
            // are hidden again in favour of the avatar.
            ViewUtils.setLayoutSize(storyLayout, ViewUtils.dpToPixels(72), ViewUtils.dpToPixels(112));

            avatar.setVisibility(VISIBLE);

            icon.setVisibility(GONE);
            badge.setVisibility(GONE);

            avatar.setImageResource(R.drawable.loading_tom_24h);
            icon.setImageBitmap(null);

            String thumbUrl = AvatarCache.buildWebpUrl(story.getId(), false);
            String dataUrl  = AvatarCache.buildWebpUrl(story.getId(), true);
            // The unread state picks the order of the two URLs. Unread loads the URL built with
            // false now and prefetches the one built with true; read stories do the opposite.
            String primary = (story.hasUnread(getContext())) ? thumbUrl : dataUrl;
            String secondary = (story.hasUnread(getContext())) ? dataUrl : thumbUrl;

            ImageTarget<Bitmap> imageTarget = new ImageTarget<Bitmap>() {
                @Override public void setPlaceholder(Drawable d) {}

                @Override public void setError(Drawable d) {
                    Logger.warn(TAG, "- failed to download story image for " + story.getId() + " from " + primary);
                }

                @Override public void onResult(Bitmap result, ImageLoader.LoadedFrom from) {
                    avatar.setImageBitmap(result);
                    // The red dot is set only once a bitmap arrives, and it reflects the unread
                    // state at that moment.
                    redDot.setVisibility(story.hasUnread(getContext()) ? View.VISIBLE : View.GONE);
                }
            };

            ImageLoader.with(getContext())
                .placeholder(R.drawable.loading_tom_24h)                                // loading placeholder
                .load(primary).cachePath(FileUtils.getCacheFile(primary).getPath())     // url, cached file
                .asBitmap(true).intoTarget(imageTarget);

            // prefetch the other image into the cache
            DownloadManager.getInstance(getContext()).download("photo", secondary, FileUtils.getCacheFile(secondary));
        } else { // sticker
            // Stickers use a 64 x 112 dp layout. The avatar is hidden here, so the highlight shows
            // and is selected only when the story has unread content.
            ViewUtils.setLayoutSize(storyLayout, ViewUtils.dpToPixels(64), ViewUtils.dpToPixels(112));

            FeedUtils.loadStickerThumbnail(getContext(), story.getLatestFeed().source.id, icon);

            setHighlightVisible(true);
            setHighlightEnabled(story.hasUnread(getContext()));
        }
    }

    private void showAvatarStory(BaseStory story) {
        icon.setVisibility(VISIBLE);
        badge.setVisibility(VISIBLE);

        icon.setImageResource(R.drawable.default_head_icon);

        // Mode 2 is square: 96 dp for users and 64 dp for stickers, applied to both the layout and
        // the avatar.
        int dim = ViewUtils.dpToPixels(96);
        if (story instanceof UserStory) {
            final User user = ((UserStory) story).getUser();

            avatar.setVisibility(VISIBLE);

            icon.setVisibility(GONE);
            badge.setVisibility(GONE);

            avatar.setImageResource(R.drawable.loading_tom_24h);
            icon.setImageBitmap(null);

            AvatarCache.downloadAvatarWebp(getContext(), user.id, story.getLatestFeed().source.id, file -> {
                // The download may finish after the view has been rebound; comparing the captured
                // story with the current field drops files for a story no longer shown.
                if (story == this.story) onStoryFileReady(file);
            });

        } else { // sticker
            dim = ViewUtils.dpToPixels(64);
            FeedUtils.loadStickerThumbnail(getContext(), story.getLatestFeed().source.id, icon);
        }

        ViewUtils.setLayoutSize(storyLayout, dim, dim);
        ViewUtils.setLayoutSize(avatar, dim, dim);
    }

    // thread-safe
    private void onStoryFileReady(File file) {
        // Playback is moved to the UI thread through the Activity; with any other kind of context
        // the file is never played.
        if (!(getContext() instanceof Activity)) return;

        ((Activity) getContext()).runOnUiThread(() -> playFrameFile(file));
    }

    private void playFrameFile(File file) {
        // A null or missing file leaves the loading drawable in place.
        if (file == null || !file.exists()) return;

        try (FileInputStream fis = new FileInputStream(file)) {
            // The whole file is decoded as a frame sequence. On any failure the stack trace is
            // printed and the avatar keeps its loading drawable.
            FrameSequence s = FrameSequence.decodeStream(fis);
            avatar.setImageDrawable(new FrameSequenceDrawable(s));
            avatar.setVisibility(View.VISIBLE);
            avatar.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSimpleStory(BaseStory story) {
        // Mode 3 always uses the icon at 64 x 100 dp, with the default head image showing until a
        // load replaces it.
        ViewUtils.setLayoutSize(storyLayout, ViewUtils.dpToPixels(64), ViewUtils.dpToPixels(100));

        icon.setVisibility(VISIBLE);
        badge.setVisibility(VISIBLE);

        icon.setImageResource(R.drawable.default_head_icon);

        if (story instanceof UserStory) {
            // User stories show the user's headshot. Stickers load their thumbnail URL and cache
            // it at the thumbnail file for that story id.
            UserUtils.loadUserHeadshot(getContext(), ((UserStory) story).getUser(), icon);
        } else { // sticker
            String id = story.getId();
            ImageLoader.with(getContext())
                .load(FeedUtils.stickerThumbUrl(getContext(), id)).cachePath(FileUtils.getThumbnailFile(id).getPath())  // url, cached file
                .placeholder(R.drawable.default_head_icon).into(icon);
        }
    }
}
