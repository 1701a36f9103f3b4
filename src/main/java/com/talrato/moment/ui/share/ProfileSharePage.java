/*
 * Builds the share screen for one user profile. open() stores the user in a field on a new page
 * and starts it, and onCreate hands the base page a ShareInfo whose texts are read from that user.
 * Every text getter, header binder and the snapshot path dereference the user, so it must be set
 * before the page is created. The header shows either a still headshot or a frame taken from a
 * downloaded headshot video, plus an animated avatar that falls back to a bundled default
 * animation. Instagram entries are removed from the inherited share list.
 */
package com.talrato.moment.ui.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.WeakTargetTask;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.service.download.DownloadManager;
import com.talrato.moment.service.download.DownloadRequest;
import com.talrato.moment.service.download.TransferListener;
import com.talrato.moment.util.AssetUtils;
import com.talrato.moment.util.AvatarCache;
import com.talrato.moment.util.HashUtils;
import com.talrato.moment.util.SnapshotExtractor;
import com.talrato.moment.util.TextDecorator;
import com.talrato.moment.util.UserUtils;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ProfileSharePage extends SharePage {
	private static final String TAG = "c";

	private User user;

	/**
	 * The user is kept only in the field, not in the fragment arguments, so open() is the way this
	 * page gets its data.
	 */
	public static void open(LayerFragment fragment, User user) {
		ProfileSharePage self = new ProfileSharePage();
		self.user = user;
		fragment.startFragment(self);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setShareInfo(new SharePage.ShareInfo() {
			@Override
			public String getId() {
				return user.id;
			}

			@Override
			public String getType() {
				return "2";
			}

			@Override
			public String getTitleText() {
				return getString(R.string.share_out_profile, user.uid);
			}

			@Override
			public String getSubtitleText() {
				return getString(R.string.share_out_profile, user.uid);
			}

			@Override
			public String getFullText() {
				// The full text is two formatted lines joined by a newline; the second line shows
				// the public post count and the follower count, each passed through formatCount.
				return getString(R.string.share_on_talrato, user.uid) + "\n"
					+ getString(R.string.share_email_description, TextDecorator.formatCount(user.stats.publicPosts), TextDecorator.formatCount(user.stats.followers));
			}
		});
	}

	@Override
	public void onFragmentCreated(@Nullable View contentView, @Nullable Bundle savedInstanceState) {
		super.onFragmentCreated(contentView, savedInstanceState);
		setScreenName("Profile_Share");
	}

	@Override
	protected List<SharePage.ShareItem> createShareItems() {
		List<SharePage.ShareItem> shareList = super.createShareItems();
		// An explicit iterator is used so items can be removed during the walk; removing from the
		// list inside a for-each loop would throw ConcurrentModificationException.
		for (Iterator<SharePage.ShareItem> i = shareList.iterator(); i.hasNext(); ) {
			SharePage.ShareItem item = i.next();
			// Items are matched by icon resource, the same key the dispatcher switches on, so this
			// page never reaches the dispatcher branches that cast the page to PostSharePage.
			if (item.iconRes == R.drawable.instagram_button || item.iconRes == R.drawable.instagram_stories_button) {
				i.remove();
			}
		}

		return shareList;
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.share_profile_view, parent, false);
	}

	@Override
	protected void bindHeader(final @NonNull View contentView) {
		final ImageView icon = contentView.findViewById(R.id.iv_icon);
		// Only the exact string "0" picks the static headshot loader; any other value, including
		// null, takes the video path.
		if ("0".equals(user.profile.hType)) {
			UserUtils.loadHeadshot(getContext(), user.id, true, icon);
		} else {
			final String url = UserUtils.getHeadshotVideoUrl(user.id);
			// The target file is named by the hash of the URL, so repeated downloads of the same
			// headshot video map to the same cache file.
			DownloadManager.getInstance(getContext()).download("video", url, FileUtils.cacheFile(HashUtils.hash(url), ""), new TransferListener<DownloadRequest>() {
				private void applyDownloaded(DownloadRequest request, ImageView imageView) {
					loadThumbnail(request.localFile, imageView);
				}

				@Override
				public void onSuccess(final DownloadRequest request) {
					// Only success is handled here, and the thumbnail load is posted to the UI
					// thread before it touches the ImageView.
					runOnUiThread(() -> applyDownloaded(request, icon));
				}
			});
		}

		ImageView avatar = contentView.findViewById(R.id.iv_avatar);
		// The first lambda receives the downloaded animation file; the second receives an Integer
		// error code, which setDefaultAvatar ignores.
		AvatarCache.downloadAvatarWebp(getContext(), user.id, user.getLatestPostId(), f -> loadAnimation(avatar, f), i -> setDefaultAvatar(avatar, i));
	}

	private void loadAnimation(ImageView imageView, File file) {
		decodeWebpAnimation(imageView, file);
	}

	private void setDefaultAvatar(ImageView imageView, Integer errorCode) {
		// The bundled default animation is copied from assets into a cache file keyed by the hash
		// of a fixed name, then decoded exactly like a downloaded avatar.
		File tmp = FileUtils.cacheFile(HashUtils.hash("default_tom_walk"), "");
		AssetUtils.copyAsset(getContext(), "avatar/default_tom_walk.webp", tmp, false);
		decodeWebpAnimation(imageView, tmp);
	}

	@Override
	protected void bindTitle(TextView titleView) {
		String t = user.uid;
		// The uid is also passed as the only highlight term, so it stands out inside the formatted
		// title.
		titleView.setText(buildHighlightedText(getString(R.string.share_talrato_user, t), Collections.singletonList(t)));
	}

	@Override
	public String getSnapshotPath() {
		// The path is built from the user id alone, for example id "abc" gives "pfl/abc.jpg".
		return "pfl/" + user.id + ".jpg";
	}

	// shows a cached 320x320 snapshot of the given video, extracting it first if needed
	@SuppressLint("StaticFieldLeak")
	private void loadThumbnail(final File source, final ImageView imageView) {
		new WeakTargetTask<Void, Void, Uri, Context>(getContext()) {
			@Override
			protected Uri runOnTarget(Context context, Void... params) {
				// The snapshot sits beside the source video under a hash of the video's file name,
				// so a later call finds it and skips extraction.
				File f = FileUtils.cacheFileIn(source.getParentFile(), HashUtils.hash(source.getName()));
				if (!f.exists()) {
					SnapshotExtractor.create(context, source.getPath()).extract(f, 320, 320);
				}
				return Uri.fromFile(f);
			}

			@Override
			protected void onTargetPostExecute(Context context, Uri uri) {
				super.onTargetPostExecute(context, uri);
				// This runs after the background step, so the ImageView is only updated once the
				// snapshot file exists.
				imageView.setImageURI(uri);
			}
		}.execute();
	}
}
