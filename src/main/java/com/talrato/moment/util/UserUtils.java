/*
 * Provides account helpers for the user-facing screens: following and unfollowing,
 * post-notification toggles, reporting, CDN URL and local file mapping for headshots and covers,
 * identity and badge checks, image and looping-video loading, and media transfers. Follow,
 * unfollow and the post-notification calls change the User object at once, then call the API and
 * report confirmed changes, or a code-50 error, through local broadcasts. Every media path starts
 * from the URL builders: the local file helpers are looked up from those URLs, and the loaders,
 * players and transfers combine the two. Two static busy flags make a second headshot or cover
 * upload return early until the first one's video transfer reports back.
 */
package com.talrato.moment.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.UserSession;
import com.talrato.moment.bitblast.ImageLoader;
import com.talrato.moment.bitblast.ImageTarget;
import com.talrato.moment.bitblast.RequestBuilder;
import com.talrato.moment.bitblast.LoadCallback;
import com.talrato.moment.callback.Action;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.framework.ffmpeg.FFmpegWrapper;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ErrorResponse;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.SettingsManager;
import com.talrato.moment.sdk.api.FollowingApi;
import com.talrato.moment.sdk.api.ReportApi;
import com.talrato.moment.sdk.api.UserApi;
import com.talrato.moment.sdk.callback.BooleanHandler;
import com.talrato.moment.sdk.callback.VoidHandler;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.service.download.BucketRequest;
import com.talrato.moment.service.download.CacheControl;
import com.talrato.moment.service.download.GcsUploader;
import com.talrato.moment.service.download.TransferListener;
import com.talrato.moment.ui.common.CommonDialogs;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.ScaleTypeVideoView;

import org.parceler.Parcels;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class UserUtils {
    private static final String TAG = "ae";
    /**
     * Both special accounts are built from string resources when the class loads, so
     * ApplicationLoader.appContext must already be set before anything touches this class.
     */
    public static final User OFFICIAL_USER = new User(ApplicationLoader.appContext.getString(R.string.talrato_official_id));
    public static final User CREATOR_USER = new User(ApplicationLoader.appContext.getString(R.string.talrato_creator_id));
    /**
     * These busy flags are set inside the synchronized upload methods. They are cleared when a
     * copy fails or when the video transfer reports success or failure.
     */
    private static boolean headshotUploading = false;
    private static boolean coverUploading = false;

    /**
     * The notFollowing flag chooses the path. A follow happens at once, while an unfollow first
     * asks through a confirm dialog shown on the fragment. The callback may be null; it gets true
     * once the local state has flipped and false when the dialog is declined.
     */
    private static void followOrUnfollow(LayerFragment fragment, User user, boolean notFollowing, ValueConsumer<Boolean> callback) {
        if (notFollowing) {
            follow(fragment.getContext(), user, () -> invokeSuccess(callback));
        } else {
            fragment.showDialog(CommonDialogs.createUnfollowConfirmDialog(fragment.getContext(), user, b -> onUnfollowConfirmed(fragment, user, callback, b)));
        }
    }

    private static void invokeSuccess(ValueConsumer callback) {
        if (callback != null) callback.accept(true);
    }

    /**
     * Receives the dialog's answer. A confirmed unfollow reports true right after the local
     * change, before the server replies.
     */
    private static void onUnfollowConfirmed(LayerFragment fragment, User user, ValueConsumer callback, Boolean confirmed) {
        if (confirmed) {
            unfollow(fragment.getContext(), user, () -> notifyAccepted(callback));
        } else {
            if (callback != null) callback.accept(false);
        }
    }

    private static void notifyAccepted(ValueConsumer callback) {
        if (callback != null) callback.accept(true);
    }

    /**
     * Example: a user whose isFollowing is false is followed, while one whose isFollowing is true
     * leads to the unfollow confirmation.
     */
    public static void toggleFollow(LayerFragment fragment, User user, ValueConsumer<Boolean> callback) {
        followOrUnfollow(fragment, user, !user.isFollowing, callback);
    }

    /**
     * The signed-in account's following count, the target's follower count and isFollowing all
     * change before the request is sent. The callback then runs synchronously on the calling
     * thread. Only a server answer sends the RelationshipUpdated broadcast, which carries the
     * parcel-wrapped user and follow=true.
     */
    public static void follow(final Context context, final User user, final Action callback) {
        AccountStore.getCurrentUser().stats.followings++;
        user.isFollowing = true;
        user.stats.followers++;

        if (callback != null) callback.call();

        FollowingApi.addFollowing(user.id).then(new BooleanHandler() {
            @Override
            public void onResult(boolean b) {
                user.isFollowing = true;

                Intent intent = new Intent("com.talrato.moment.RelationshipUpdated").putExtra("data", Parcels.wrap(user)).putExtra("follow", true);
                LocalBroadcasts.sendLocal(context, intent);
            }

            @Override
            public void failWith(ResponseException e) {
                super.failWith(e);
                // A null payload skips the code check. Only a payload code of 50 sends the
                // UserNotFound broadcast, and nothing local is changed back here.
                ErrorResponse error = (ErrorResponse) e.getPayload();
                if (error != null && error.code == 50) {
                    sendUserNotFound(context, user);
                }
            }
        });
    }

    /**
     * Mirrors follow: both counters drop by one and isFollowing clears before the request, and the
     * callback runs at once.
     */
    public static void unfollow(final Context context, final User user, final Action callback) {
        AccountStore.getCurrentUser().stats.followings--;
        user.isFollowing = false;
        user.stats.followers--;

        if (callback != null) callback.call();

        FollowingApi.removeFollowing(user.id).then(new VoidHandler() {
            @Override
            public void onSuccess() {
                user.isFollowing = false;

                Intent intent = new Intent("com.talrato.moment.RelationshipUpdated").putExtra("data", Parcels.wrap(user)).putExtra("follow", false);
                LocalBroadcasts.sendLocal(context, intent);
            }

            @Override
            public void failWith(ResponseException e) {
                // This handler logs through Logger instead of calling super.failWith. A code of 50
                // sends UserNotFound; anything else goes to onFailure, which this handler
                // overrides with an empty body.
                Logger.logException(e);
                ErrorResponse error = (ErrorResponse) e.getPayload();
                if (error != null && error.code == 50) {
                    sendUserNotFound(context, user);
                } else {
                    onFailure();
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Returns the handler chained onto the status update, so callers attach to the same outcome.
     * Both branches pass the same "t" argument and differ only in the boolean.
     */
    public static ResponseHandler<Boolean> setPostAttention(final Context context, final User user, boolean enabled) {
        Logger.debug(TAG, "setPostAttention { id: " + user.id + ", enabled: " + enabled + " }");

        return enabled ? enablePostAttention(context, user) : disablePostAttention(context, user);
    }

    private static ResponseHandler<Boolean> enablePostAttention(final Context context, final User user) {
        return UserApi.updateStatus(user.id, "t", true).then(new BooleanHandler() {
            @Override
            public void onResult(boolean b) {
                // Only a true result changes local state; a false one just completes with false.
                if (b) {
                    user.notification.isPostNotifiable = true;
                    // 開啟貼文通知時, 將使用者設為追蹤中, 並對其他頁面發送更新訊息
                    if (!user.isFollowing) {
                        // Unlike follow, this path leaves the follower and following counters
                        // untouched.
                        user.isFollowing = true;
                        Intent intent = new Intent("com.talrato.moment.RelationshipUpdated").putExtra("data", Parcels.wrap(user)).putExtra("follow", true);
                        LocalBroadcasts.sendLocal(context, intent);
                    }
                }

                // Completes the returned handler with the server's answer whether or not local
                // state changed.
                complete(b);
            }

            @Override
            public void failWith(ResponseException e) {
                super.failWith(e);
                // Completing with false after super.failWith lets the returned handler settle on
                // errors as well as on results.
                complete(false);

                ErrorResponse error = (ErrorResponse) e.getPayload();
                if (error != null && error.code == 50) {
                    sendUserNotFound(context, user);
                }
            }
        });
    }

    /**
     * Disabling clears only isPostNotifiable; the follow state stays as it is.
     */
    private static ResponseHandler<Boolean> disablePostAttention(final Context context, final User user) {
        return UserApi.updateStatus(user.id, "t", false).then(new BooleanHandler() {
            @Override
            public void onResult(boolean b) {
                if (b) user.notification.isPostNotifiable = false;

                complete(b);
            }

            @Override
            public void failWith(ResponseException e) {
                super.failWith(e);
                complete(false);

                ErrorResponse error = (ErrorResponse) e.getPayload();
                if (error != null && error.code == 50) {
                    sendUserNotFound(context, user);
                }
            }
        });
    }

    /**
     * Sent when a request about this user came back with code 50. The user travels parcel-wrapped
     * under the "data" extra.
     */
    private static void sendUserNotFound(Context context, User user) {
        Intent intent = new Intent("com.talrato.moment.UserNotFound").putExtra("data", Parcels.wrap(user));
        LocalBroadcasts.sendLocal(context, intent);
    }

    public static void reportUser(LayerFragment fragment, User user) {
        Context context = fragment.getContext();
        // The report dialog hands back the chosen reason, and doReport runs only when that
        // happens.
        fragment.showDialog(CommonDialogs.createReportProfileDialog(context, reason -> doReport(context, user, reason)));
    }

    /**
     * A loading dialog covers the request, and dismiss receives the result. Only a true result
     * shows the success toast.
     */
    private static void doReport(Context context, User user, String reason) {
        LoadingDialog.show(context);
        ReportApi.reportUser(user.id, reason).then(new BooleanHandler() {
            @Override
            public void onResult(boolean b) {
                LoadingDialog.dismiss(b);
                if (b) ToastUtils.showToast(context, R.string.report_successfully);
            }
        });
    }

    public static String getHeadshotUrl(String userId) {
        // Builds a URL in the "usr" CDN section; for id "abc" the path is "headshot/abc.jpg".
        return SettingsManager.CdnSection.buildUrl("usr", String.format("headshot/%s.jpg", userId));
    }

    public static String getHeadshotLargeUrl(String userId) {
        // The large variant adds "_l", so id "abc" gives "headshot/abc_l.jpg".
        return SettingsManager.CdnSection.buildUrl("usr", String.format("headshot/%s_l.jpg", userId));
    }

    public static String getCoverUrl(String userId) {
        // For id "abc" the cover path is "cover/abc.jpg".
        return SettingsManager.CdnSection.buildUrl("usr", String.format("cover/%s.jpg", userId));
    }

    public static String getHeadshotVideoUrl(String userId) {
        // The video URLs use the same names with ".mp4", for example "headshot/abc.mp4" here and
        // "cover/abc.mp4" for covers.
        return SettingsManager.CdnSection.buildUrl("usr", String.format("headshot/%s.mp4", userId));
    }

    public static String getCoverVideoUrl(String userId) {
        return SettingsManager.CdnSection.buildUrl("usr", String.format("cover/%s.mp4", userId));
    }

    public static File getHeadshotFile(String userId) {
        // Each local file is looked up from the matching URL, so the loaders and transfers below
        // that pass the same id work on the same file.
        return FileUtils.getImageFile(getHeadshotUrl(userId));
    }

    public static File getHeadshotLargeFile(String userId) {
        return FileUtils.getImageFile(getHeadshotLargeUrl(userId));
    }

    public static File getCoverFile(String userId) {
        // Covers use FileUtils' cover image location rather than the general image one.
        return FileUtils.getCoverImageFile(getCoverUrl(userId));
    }

    public static File getHeadshotVideoFile(String userId) {
        // These cached video files are separate from the temp copies made by
        // getHeadshotVideoTempFile and getCoverVideoTempFile.
        return FileUtils.getVideoFile(getHeadshotVideoUrl(userId));
    }

    public static File getCoverVideoFile(String userId) {
        return FileUtils.getVideoFile(getCoverVideoUrl(userId));
    }

    // the older pages' names for an older user (rest.model) that has an id
    public static boolean isValidUser(com.talrato.moment.rest.model.User user) {
        // A null user and an empty id both give false.
        return user != null && !TextUtils.isEmpty(user.id);
    }

    public static boolean isUserAvailable(com.talrato.moment.rest.model.User user) {
        return isValidUser(user);
    }

    /**
     * Applies the same non-null, non-empty id rule to the current User model.
     */
    public static boolean hasUserId(User user) {
        return user != null && !TextUtils.isEmpty(user.id);
    }

    /**
     * Returns false for a null context before the name is read. The name must not be null, because
     * it is lower-cased before the empty check. Each reserved_words entry is tested as a substring
     * of the lower-cased name, and the first hit returns true, so entries are matched exactly as
     * stored in the array.
     */
    public static boolean containsReservedWord(Context context, String name) {
        if (context == null) {
            return false;
        }

        name = name.toLowerCase();
        if (TextUtils.isEmpty(name)) return false;

        String[] reserved = context.getResources().getStringArray(R.array.reserved_words);
        for (String word : reserved) {
            if (name.contains(word)) return true;
        }

        return false;
    }

    /**
     * Despite its name, this answers whether the signed-in account is the official or the creator
     * account, by passing the current user to isOfficialUser.
     */
    public static boolean isCurrentUser() {
        return isOfficialUser(AccountStore.getCurrentUser());
    }

    /**
     * Relies on User.equals for both constants, and counts the creator account as official too.
     */
    public static boolean isOfficialUser(User user) {
        return OFFICIAL_USER.equals(user) || isCreatorUser(user);
    }

    public static boolean isCreatorUser(User user) {
        return CREATOR_USER.equals(user);
    }

    /**
     * A null user is never self. Otherwise the id is compared with the signed-in id through
     * TextUtils.equals, which also treats two null values as equal.
     */
    public static boolean isSelf(User user) {
        return user != null && isCurrentUserId(user.id);
    }

    public static boolean isCurrentUserId(String userId) {
        return TextUtils.equals(userId, AccountStore.getCurrentUserId());
    }

    /** The older pages' forms, on the older rest model's user. */
    public static boolean isCurrentUser(com.talrato.moment.rest.model.User user) {
        return user != null && isCurrentUserId(user.id);
    }

    public static boolean isSelf(com.talrato.moment.rest.model.User user) {
        return isCurrentUser(user);
    }

    /** An admin: the official or the creator account. */
    public static boolean isAdmin() {
        return isCurrentUser();
    }

    /** The official and the creator accounts wear a badge. */
    public static boolean hasBadge(Context context, com.talrato.moment.rest.model.User user) {
        // Compares ids with String.equals directly, while isOfficialUser goes through User.equals.
        return user != null && (OFFICIAL_USER.id.equals(user.id) || CREATOR_USER.id.equals(user.id));
    }

    /** A best user's posts wear the best badge: the official accounts'. */
    public static boolean isBestUser(Context context, com.talrato.moment.rest.model.User user) {
        return hasBadge(context, user);
    }

    /** The user id as shown under a name, "@uid", or "" when the user has none. */
    public static String getUidText(com.talrato.moment.rest.model.User user) {
        // Example: uid "abc" gives "@abc", and a null or empty uid gives "".
        return user == null || TextUtils.isEmpty(user.uid) ? "" : "@" + user.uid;
    }

    public static boolean containsUser(List<?> users, com.talrato.moment.rest.model.User user) {
        // The list must be non-null. Entries that are not rest-model users are skipped, and a
        // match is made by id, so two separate objects for one account count as the same user.
        for (Object o : users) if (o instanceof com.talrato.moment.rest.model.User && TextUtils.equals(((com.talrato.moment.rest.model.User) o).id, user.id)) return true;
        return false;
    }

    /** An anonymous account has no email to sign in with (a guest's, made on the device). */
    public static boolean isAnonymous() {
        // A null email and an empty email both count as anonymous.
        return TextUtils.isEmpty(UserSession.getEmail());
    }

    /** The older member and profile pages' forms, on the older user. */
    public static String getDisplayId(com.talrato.moment.rest.model.User user) {
        return getUidText(user);
    }

    public static boolean isOfficial(com.talrato.moment.rest.model.User user) {
        // Uses the same id test as hasBadge.
        return user != null && (OFFICIAL_USER.id.equals(user.id) || CREATOR_USER.id.equals(user.id));
    }

    /** The app's own accounts (the official and the creator) are its best artists, and wear the badge. */
    public static boolean isBestArtist(Context context, com.talrato.moment.rest.model.User user) {
        return hasBadge(context, user);
    }

    public static boolean isBest(Context context, com.talrato.moment.rest.model.User user) {
        return hasBadge(context, user);
    }

    /** Whether the user's headshot has come (it is kept in its file once loaded). */
    public static boolean hasHeadshot(com.talrato.moment.rest.model.User user) {
        // Only the small headshot's local file is checked, not the large image or the video.
        return user != null && getHeadshotFile(user.id).exists();
    }

    /** The account's email is not shown when it has none (an anonymous account). */
    public static boolean isEmailHidden() {
        return isAnonymous();
    }

    public static <T, R> List<R> transform(List<T> items, com.google.common.base.Function<? super T, ? extends R> function) {
        // Guava's Lists.transform returns a lazy view. The function runs on each read, and later
        // changes to the source list show through the view.
        return com.google.common.collect.Lists.transform(items, function);
    }

    /**
     * Requests the large headshot while the already-loaded small bitmap serves as its placeholder,
     * so the view moves from the small image to the large one.
     */
    private static void loadHeadshotWithBitmap(Context context, String userId, Bitmap bitmap, ImageView imageView) {
        ImageLoader.with(context)
                .uri(UserUtils.getHeadshotLargeUrl(userId))
                .path(UserUtils.getHeadshotLargeFile(userId).getPath())
                .placeholder(new BitmapDrawable(context.getResources(), bitmap))
                .expiryCheck(true)
                .into(imageView);
    }

    /**
     * Works in two steps: the small headshot is loaded into a custom target first. With fadeIn,
     * that bitmap becomes the placeholder for a large-headshot load; without it, the small bitmap
     * is set directly and no large image is requested.
     */
    public static void loadHeadshot(Context context, String userId, boolean fadeIn, ImageView imageView) {
        ImageLoader.with(context)
                .uri(UserUtils.getHeadshotUrl(userId))
                .path(UserUtils.getHeadshotFile(userId).getPath())
                .expiryCheck(true)
                .intoTarget(new ImageTarget<Bitmap>() {

                    @Override
                    public void onResult(Bitmap result, ImageLoader.LoadedFrom from) {
                        if (fadeIn) {
                            loadHeadshotWithBitmap(context, userId, result, imageView);
                        } else {
                            imageView.setImageBitmap(result);
                        }
                    }

                    // Placeholder and error drawables are ignored, so the view keeps whatever it
                    // showed until a bitmap arrives.
                    @Override
                    public void setPlaceholder(Drawable placeholder) {

                    }

                    @Override
                    public void setError(Drawable error) {

                    }
                });
    }

    public static void loadUserHeadshot(Context context, User user, ImageView imageView) {
        RequestBuilder load = ImageLoader.with(context)
                .uri(UserUtils.getHeadshotUrl(user.id))
                .path(UserUtils.getHeadshotFile(user.id).getPath())
                .expiryCheck(true)
                .error(R.drawable.default_head_icon);

        // The signed-in user's own headshot skips the memory cache, because uploadHeadshot
        // rewrites that file and clears the caches.
        if (isSelf(user)) {
            load.skipMemoryCache();
        }

        // A placeholder is used unless the view's use_headshot_placeholder tag is Boolean false.
        // An untagged view gets one, and a tag of any other type fails the cast.
        if (imageView.getTag(R.id.use_headshot_placeholder) == null || (Boolean) imageView.getTag(R.id.use_headshot_placeholder)) {
            load.placeholder(R.drawable.default_head_icon);
        }
        load.into(imageView);
    }

    /**
     * Builds the same request as loadUserHeadshot, with the callback told how the load ended.
     */
    public static void loadUserHeadshotWithCallback(Context context, User user, ImageView imageView, LoadCallback callback) {
        RequestBuilder load = ImageLoader.with(context)
                .uri(UserUtils.getHeadshotUrl(user.id))
                .path(UserUtils.getHeadshotFile(user.id).getPath())
                .expiryCheck(true)
                .error(R.drawable.default_head_icon);

        if (isSelf(user)) {
            load.skipMemoryCache();
        }

        if (imageView.getTag(R.id.use_headshot_placeholder) == null || (Boolean) imageView.getTag(R.id.use_headshot_placeholder)) {
            load.placeholder(R.drawable.default_head_icon);
        }
        load.intoWithCallback(imageView, callback);
    }

    public static void loadCover(Context context, User user, ImageView imageView, LoadCallback callback) {
        Logger.logDebug("[mika_loadCover] " + getCoverUrl(user.id));
        // Covers always skip the memory cache and show rect_gray_bg on error.
        ImageLoader.with(context)
                .uri(UserUtils.getCoverUrl(user.id))
                .path(UserUtils.getCoverFile(user.id).getPath())
                .skipMemoryCache()
                .expiryCheck(true)
                .error(R.drawable.rect_gray_bg)
                .intoWithCallback(imageView, callback);
    }

    public static void playHeadshotVideo(Context context, User user, ScaleTypeVideoView videoView, boolean mute) {
        // This convenience chain ends at the six-argument playHeadshotVideoById, with no callback
        // and the oval outline turned on.
        playHeadshotVideoWithCallback(context, user, videoView, mute, null);
    }

    public static void playHeadshotVideoWithCallback(Context context, User user, ScaleTypeVideoView videoView, boolean mute, LoadCallback callback) {
        playHeadshotVideoById(context, user.id, videoView, mute, callback);
    }

    public static void playHeadshotVideoById(Context context, String userId, ScaleTypeVideoView videoView, boolean mute, LoadCallback callback) {
        playHeadshotVideoById(context, userId, videoView, mute, true, callback);
    }

    /**
     * The view's preparing flag stops overlapping starts: a call made while it is set returns
     * without touching the callback. The view stays invisible and center-cropped, with mute as
     * requested, until onHeadshotVideoReady runs, and only that method clears the flag. The
     * videoId is used as the user id in the headshot video URL.
     */
    public static void playHeadshotVideoById(Context context, String videoId, ScaleTypeVideoView videoView, boolean mute, boolean setOutlineProvider, LoadCallback callback) {
        if (videoView.isPreparing()) return;

        videoView.setPreparing(true);
        videoView.setVisibility(View.INVISIBLE);
        videoView.setScaleType(ScaleTypeVideoView.ScaleType.CENTER_CROP);
        videoView.setMute(mute);
        videoView.setDataSource(getHeadshotVideoUrl(videoId), () -> onHeadshotVideoReady(videoView, callback));

        if (setOutlineProvider) {
            // An oval outline sized to the view, together with clipping, turns a square view into
            // a round headshot.
            videoView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval(new Rect(0, 0, view.getWidth(), view.getHeight()));
                }
            });
            videoView.setClipToOutline(true);
        }
    }

    /**
     * A null view reports onError. Otherwise playback starts and loops, the flag clears and the
     * view becomes visible, all before onSuccess.
     */
    private static void onHeadshotVideoReady(ScaleTypeVideoView videoView, LoadCallback callback) {
        if (videoView == null) {
            if (callback != null) callback.onError();
            return;
        }

        videoView.play();
        videoView.setLooping(true);
        videoView.setPreparing(false);
        videoView.setVisibility(View.VISIBLE);

        if (callback != null) callback.onSuccess();
    }

    /**
     * Follows the same steps as the headshot player, but a call made while preparing reports
     * onError, and autoPlay is passed as the mute flag, so true plays muted.
     */
    public static void playCoverVideo(Context context, String coverId, ScaleTypeVideoView videoView, boolean autoPlay, boolean setOutlineProvider, LoadCallback callback) {
        Logger.logDebug("[mika_loadCoverVideo] " + getCoverVideoUrl(coverId));
        Logger.logDebug("[mika_loadCoverVideo] videoView.isPreparing(): " + videoView.isPreparing());
        if (videoView.isPreparing()) {
            if (callback != null) callback.onError();
            return;
        }

        videoView.setPreparing(true);
        videoView.setVisibility(View.INVISIBLE);
        videoView.setScaleType(ScaleTypeVideoView.ScaleType.CENTER_CROP);
        videoView.setMute(autoPlay);
        videoView.setDataSource(getCoverVideoUrl(coverId), () -> onCoverVideoReady(videoView, callback));

        if (setOutlineProvider) {
            // This outline is a plain rectangle matching the view's bounds, so clipping keeps
            // square corners.
            videoView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRect(new Rect(0, 0, view.getWidth(), view.getHeight()));
                }
            });
            videoView.setClipToOutline(true);
        }
    }

    /**
     * Starts looping playback, clears the preparing flag and shows the view, then reports success.
     */
    private static void onCoverVideoReady(ScaleTypeVideoView videoView, LoadCallback callback) {
        videoView.play();
        videoView.setLooping(true);
        videoView.setPreparing(false);
        videoView.setVisibility(View.VISIBLE);

        if (callback != null) callback.onSuccess();
    }

    /**
     * Queues two transfers, one for the small headshot and one for the large, and counts their
     * successes in one shared AtomicInteger. Example: for id "abc" the keys are "headshot/abc.jpg"
     * and "headshot/abc_l.jpg", paired with the files from getHeadshotFile and
     * getHeadshotLargeFile.
     */
    public static void fetchHeadshotFiles(Context context, String userId, TransferListener<BucketRequest> callback) {
        AtomicInteger successCount = new AtomicInteger();
        Stream.fromList(Arrays.asList(
                new Pair<String, String>(userId, getHeadshotFile(userId).getPath()),
                new Pair<String, String>(userId + "_l", getHeadshotLargeFile(userId).getPath())
        )).forEach(key -> fetchHeadshotFile(context, successCount, callback, key));
    }

    private static void fetchHeadshotFile(Context context, AtomicInteger successCount, TransferListener callback, Pair pair) {
        // The pair's first value supplies the key's name part, including any "_l", and the second
        // value is the local path.
        GcsUploader.getInstance(context).enqueue("usr",
                String.format("headshot/%s.jpg", pair.first),
                new File((String) pair.second),
                CacheControl.NO_CACHE,
                new TransferListener<BucketRequest>() {
                    @Override
                    public void onSuccess(BucketRequest req) {
                        // The caller's onSuccess fires once, when the second success arrives, and
                        // receives that second request. A failure is forwarded as soon as it
                        // happens.
                        if (successCount.incrementAndGet() == 2) {
                            if (callback != null) callback.onSuccess(req);
                        }
                    }

                    @Override
                    public void onFailure(BucketRequest req, int code) {
                        if (callback != null) callback.onFailure(req, code);
                    }

                    @Override
                    public void onProgress(BucketRequest req, int progress) {
                        super.onProgress(req, progress);
                        // Progress is forwarded per file, so the caller sees two separate progress
                        // streams under the same listener.
                        if (callback != null) callback.onProgress(req, progress);
                    }
                });
    }

    public static void fetchCoverFile(Context context, String userId, TransferListener<BucketRequest> callback) {
        // Queues a single cover transfer under "cover/<id>.jpg", and every event is forwarded to
        // the optional callback.
        GcsUploader.getInstance(context).enqueue("usr",
                String.format("cover/%s.jpg", userId),
                UserUtils.getCoverFile(userId),
                CacheControl.NO_CACHE,
                new TransferListener<BucketRequest>() {
                    @Override
                    public void onSuccess(BucketRequest req) {
                        if (callback != null) callback.onSuccess(req);
                    }

                    @Override
                    public void onFailure(BucketRequest req, int code) {
                        if (callback != null) callback.onFailure(req, code);
                    }

                    @Override
                    public void onProgress(BucketRequest req, int progress) {
                        super.onProgress(req, progress);
                        if (callback != null) callback.onProgress(req, progress);
                    }
                });
    }

    /**
     * The synchronized method and the static flag make a repeat call return silently, with no
     * callback, until the video transfer reports back. The videoUri must point to a local file,
     * because its path is opened as a File. The video is copied twice: once to the cached headshot
     * video sent as "headshot/<id>.mp4", and once to a temp copy used for the thumbnail.
     */
    public static synchronized void uploadHeadshot(Context context, Uri videoUri, String userId, TransferListener<BucketRequest> callback) throws IOException {
        if (headshotUploading) return;
        headshotUploading = true;

        try {
            // copy video uri to headshot
            com.google.common.io.Files.copy(new File(videoUri.getPath()), getHeadshotVideoFile(userId));
            com.google.common.io.Files.copy(new File(videoUri.getPath()), getHeadshotVideoTempFile(userId));
        } catch (IOException e) {
            // The flag is cleared before the exception is rethrown, so a later call can try again.
            headshotUploading = false;
            throw e;
        }

        String headshotVideoPath = getHeadshotVideoTempFile(userId).getPath();
        File headshotPhotoFile = getHeadshotFile(userId);
        String headshotPhotoPath = headshotPhotoFile.getPath();

        // The old photo and the path with ".jpg" appended are removed before the new thumbnail is
        // written.
        FileUtils.deleteFile(headshotPhotoPath);
        FileUtils.deleteFile(headshotPhotoPath + ".jpg");

        // clear image caches
        ImageLoader.getMemoryCache(context).clear();
        // Both image caches are wiped entirely, not just this user's entries.
        ImageLoader.clearDisk();

        // upload headshot in background
        Rect size = VideoInfo.getVideoSize(headshotVideoPath);
        FFmpegWrapper.getInstance().extractThumbnail(headshotVideoPath, headshotPhotoPath, 0, size.width(), size.height(), new FFmpegWrapper.ResultCallback<String>() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onResult(boolean result, String videoThumbPath) {
                try {
                    // The thumbnail is decoded and saved as JPEG over the headshot file, dropped
                    // from the memory cache, and queued as "headshot/<id>.jpg" with no listener.
                    // As a result, the caller's callback never hears about the photo, and IO
                    // errors here are only printed.
                    BitmapUtils.saveBitmap(BitmapFactory.decodeFile(videoThumbPath), headshotPhotoFile, Bitmap.CompressFormat.JPEG);
                    ImageLoader.getMemoryCache(context).remove(headshotPhotoPath);
                    GcsUploader.getInstance(context).enqueue("usr", String.format("headshot/%s.jpg", userId), headshotPhotoFile, CacheControl.NO_CACHE, null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        // The caller's callback and the busy flag follow this video transfer only.
        GcsUploader.getInstance(context).enqueue("usr",
                String.format("headshot/%s.mp4", userId),
                UserUtils.getHeadshotVideoFile(userId),
                CacheControl.NO_CACHE,
                new TransferListener<BucketRequest>() {
                    @Override
                    public void onSuccess(BucketRequest req) {
                        headshotUploading = false;
                        if (callback != null) callback.onSuccess(req);
                    }

                    @Override
                    public void onFailure(BucketRequest req, int code) {
                        headshotUploading = false;
                        if (callback != null) callback.onFailure(req, code);
                    }

                    @Override
                    public void onProgress(BucketRequest req, int progress) {
                        super.onProgress(req, progress);
                        if (callback != null) callback.onProgress(req, progress);
                    }
                });
    }

    /**
     * Runs the same steps as uploadHeadshot with the cover files and the coverUploading flag,
     * using the keys "cover/<id>.mp4" and "cover/<id>.jpg".
     */
    public static synchronized void uploadCover(Context context, Uri videoUri, String userId, TransferListener<BucketRequest> callback) throws IOException {
        if (coverUploading) return;
        coverUploading = true;

        try {
            // copy video uri to cover video file
            com.google.common.io.Files.copy(new File(videoUri.getPath()), getCoverVideoFile(userId));
            com.google.common.io.Files.copy(new File(videoUri.getPath()), getCoverVideoTempFile(userId));
        } catch (IOException e) {
            coverUploading = false;
            throw e;
        }

        String coverVideoPath = getCoverVideoTempFile(userId).getPath();
        File coverPhotoFile = getCoverFile(userId);
        String coverPhotoPath = coverPhotoFile.getPath();

        FileUtils.deleteFile(coverPhotoPath);
        FileUtils.deleteFile(coverPhotoPath + ".jpg");

        // clear image caches
        ImageLoader.getMemoryCache(context).clear();
        ImageLoader.clearDisk();

        // upload cover in background
        Rect size = VideoInfo.getVideoSize(coverVideoPath);
        FFmpegWrapper.getInstance().extractThumbnail(coverVideoPath, coverPhotoPath, 0, size.width(), size.height(), new FFmpegWrapper.ResultCallback<String>() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onResult(boolean result, String videoThumbPath) {
                try {
                    BitmapUtils.saveBitmap(BitmapFactory.decodeFile(videoThumbPath), coverPhotoFile, Bitmap.CompressFormat.JPEG);
                    ImageLoader.getMemoryCache(context).remove(coverPhotoPath);
                    // Unlike the headshot path, the thumbnail's own path is also dropped from the
                    // memory cache.
                    ImageLoader.getMemoryCache(context).remove(videoThumbPath);
                    GcsUploader.getInstance(context).enqueue("usr", String.format("cover/%s.jpg", userId), coverPhotoFile, CacheControl.NO_CACHE, null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        GcsUploader.getInstance(context).enqueue("usr",
                String.format("cover/%s.mp4", userId),
                getCoverVideoFile(userId),
                CacheControl.NO_CACHE,
                new TransferListener<BucketRequest>() {
                    @Override
                    public void onSuccess(BucketRequest req) {
                        coverUploading = false;
                        if (callback != null) callback.onSuccess(req);
                    }

                    @Override
                    public void onFailure(BucketRequest req, int code) {
                        coverUploading = false;
                        if (callback != null) callback.onFailure(req, code);
                    }

                    @Override
                    public void onProgress(BucketRequest req, int progress) {
                        super.onProgress(req, progress);
                        if (callback != null) callback.onProgress(req, progress);
                    }
                });
    }

    /**
     * Deletes the temp video copy and the small headshot photo; the cached headshot video and the
     * large photo stay.
     */
    public static void deleteHeadshotFiles(String userId) {
        File headshotVideoFile = getHeadshotVideoTempFile(userId);
        if (headshotVideoFile.exists()) headshotVideoFile.delete();

        File headshotFile = getHeadshotFile(userId);
        if (headshotFile.exists()) headshotFile.delete();
    }

    public static File getHeadshotVideoTempFile(String userId) {
        // The temp file's name is the URL's String.hashCode, so it can be negative, for example
        // "-12345.mp4". Because the URL is built from the CDN settings, the name also changes if
        // those settings change between calls.
        int key = UserUtils.getHeadshotVideoUrl(userId).hashCode();
        return new File(FileUtils.getTempDir(), key + ".mp4");
    }

    /**
     * Deletes the temp cover video and the cover photo, leaving the cached cover video in place.
     */
    public static void deleteCoverFiles(String userId) {
        File coverVideoFile = getCoverVideoTempFile(userId);
        if (coverVideoFile.exists()) coverVideoFile.delete();

        File coverFile = getCoverFile(userId);
        if (coverFile.exists()) coverFile.delete();
    }

    public static File getCoverVideoTempFile(String userId) {
        // Uses the same hash-based naming as the headshot temp file, built from the cover video
        // URL.
        int key = UserUtils.getCoverVideoUrl(userId).hashCode();
        return new File(FileUtils.getTempDir(), key + ".mp4");
    }
}
