/*
 * Routes a tap on a share item to the matching channel by switching on the item's icon resource.
 * Each branch logs an analytics event, then builds an intent, a clipboard entry or an SDK share
 * from the page's ShareInfo. Text channels send a message made of the title plus the share URL.
 * The two video channels first make sure the post video is cached locally, run it through
 * watermark preparation, then send the resulting file. Other helpers upload a snapshot file and
 * render a view into a square JPEG. A tap on an icon with no matching case does nothing.
 */
package com.talrato.moment.ui.share;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Telephony;
import android.text.Html;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.service.cache.VideoCache;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.service.download.BucketRequest;
import com.talrato.moment.service.download.CacheControl;
import com.talrato.moment.service.download.GcsUploader;
import com.talrato.moment.service.download.TransferListener;
import com.talrato.moment.ui.post.gesture.PostActions;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.BitmapUtils;
import com.talrato.moment.util.HashUtils;
import com.talrato.moment.util.ToastUtils;
import com.talrato.moment.util.VideoInfo;
import com.talrato.moment.widget.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ShareDispatcher {
	private static final String TAG = "d";

	public static void dispatch(final SharePage page, final SharePage.ShareInfo shareInfo, final SharePage.ShareItem item) {
		String url = shareInfo.getShareMessage(page.getContext());
		// For a title "X" and URL "u" the message is "X\nu"; the copy-link branch uses only the
		// URL.
		String message = shareInfo.getTitleText() + "\n" + url;
		final FragmentActivity activity = page.getActivity();

		switch (item.iconRes) {
			case R.drawable.line_icon: {
				AnalyticsHelper.logEvent("Engag", "ShareLine");
				try {
					// getPackageInfo throws NameNotFoundException when the app is absent, which
					// becomes a toast before any intent is built.
					activity.getPackageManager().getPackageInfo("jp.naver.line.android", PackageManager.GET_META_DATA);
					// The message is URL-encoded so its newline and spaces survive inside the
					// custom-scheme URI.
					String lineUrl = "line://msg/text/" + URLEncoder.encode(message, "UTF-8");
					page.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(lineUrl)));
				} catch (PackageManager.NameNotFoundException e) {
					ToastUtils.showToast(activity, R.string.app_not_install);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			}
			case R.drawable.facebook_icon: {
				AnalyticsHelper.logEvent("Engag", "ShareFB");
				// The link content uses the message as its description, the page's snapshot path
				// as the image URL and the share URL as the link.
				ShareLinkContent content = new ShareLinkContent.Builder()
					.setContentDescription(message)
					.setImageUrl(Uri.parse(page.getSnapshotPath()))
					.setContentUrl(Uri.parse(url))
					.build();

				ServiceManager.getInstance(activity).relationships.getFacebookAgent(activity).share(page, content, new FacebookCallback() {
					@Override
					public void onSuccess(Object o) {
						onShareSuccess((Sharer.Result) o);
					}

					public void onShareSuccess(Sharer.Result result) {
						ToastUtils.showToast(activity, R.string.post_success);
					}

					@Override
					public void onCancel() {

					}

					@Override
					public void onError(FacebookException e) {
						// Errors are printed and shown as a generic toast; a cancelled share shows
						// nothing.
						e.printStackTrace();
						ToastUtils.showUnknownError(activity);
					}
				});
				break;
			}
			case R.drawable.twitter_icon: {
				AnalyticsHelper.logEvent("Engag", "ShareTW");
				ServiceManager.getInstance(activity).relationships.getTwitter(activity).share(message);
				break;
			}
			case R.drawable.email_icon: {
				AnalyticsHelper.logEvent("Engag", "ShareEmail");
				// The two %s slots take the full text and the URL, and Html.fromHtml turns the
				// markup into styled text for the email body.
				final String signature = "<p>%s<br/>%s</p><br/>Acme Corp. \u00a9 2019. All rights reserved.";
				String content = String.format(signature, shareInfo.getFullText(), url);
				// ACTION_SENDTO with a bare mailto: URI limits the chooser to apps that handle
				// email.
				final Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
					.putExtra(Intent.EXTRA_SUBJECT, shareInfo.getSubtitleText())
					.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content));
				page.startActivity(Intent.createChooser(email, "Send email..."));
				break;
			}
			case R.drawable.copylink_icon: {
				AnalyticsHelper.logEvent("Engag", "ShareLink");
				ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData cd = ClipData.newPlainText("copy", url);
				cm.setPrimaryClip(cd);
				ToastUtils.showToast(activity, R.string.link_copied);
				break;
			}
			case R.drawable.message_icon: {
				AnalyticsHelper.logEvent("Engag", "ShareMessage");
				// getDefaultSmsPackage returns null when no default SMS app is set; that case and
				// a failed launch show the same toast.
				String myPackageName = Telephony.Sms.getDefaultSmsPackage(activity);
				if (myPackageName != null) {
					try {
						page.startActivity(new Intent(Intent.ACTION_SENDTO)
							.setPackage(myPackageName)
							.setData(Uri.parse("smsto:"))
							.putExtra("sms_body", message));
					} catch (ActivityNotFoundException e) {
						ToastUtils.showToast(activity, R.string.app_not_install);
					}
				} else {
					ToastUtils.showToast(activity, R.string.app_not_install);
				}
				break;
			}
			case R.drawable.messenger_icon: {
				AnalyticsHelper.logEvent("Engag", "ShareMessenger");
				shareToPackage(page, "com.facebook.orca", message);
				break;
			}
			case R.drawable.whatsapp_icon: {
				AnalyticsHelper.logEvent("Engag", "ShareWA");
				shareToPackage(page, "com.whatsapp", message);
				break;
			}
			case R.drawable.instagram_stories_button: {
				AnalyticsHelper.logEvent("Engag", "ShareStory");
				// Both video branches cast the page to PostSharePage, so they may only be reached
				// from pages that keep these icons.
				downloadAndShare(page, ((PostSharePage) page).feed, file -> shareVideoToStory(page, file));
				break;
			}
			case R.drawable.instagram_button: {
				AnalyticsHelper.logEvent("Engag", "ShareIG");
				downloadAndShare(page, ((PostSharePage) page).feed, file -> shareVideoIfLongEnough(page, file));
				break;
			}
		}
	}

	private static void shareVideoIfLongEnough(SharePage page, File file) {
		Context context = page.getContext();
		long duration = VideoInfo.getVideoDuration(context, file);
		// For example a duration of 2999 shows the toast, while 3000 goes on to the feed share.
		if (duration < 3000L) { // videos shorter than 3 seconds are not shared
			ToastUtils.showToast(context, R.string.cannot_share_video);
		} else {
			shareVideoToInstagramFeed(page, file);
		}
	}

	private static void shareVideoToStory(SharePage page, File file) {
		shareVideoToInstagramStory(page, file);
	}

	private static void downloadAndShare(LayerFragment fragment, Feed feed, final ValueConsumer<File> onDownloaded) {
		Context context = fragment.getContext();
		final User user = feed.source.user;
		final String postId = feed.source.id;
		// The local copy is keyed by post id, and its existence decides whether a download is
		// needed before watermarking.
		File file = FileUtils.cachedFile(postId);

		final Runnable openEditor = () -> openPostEditor(postId, context, file, user, onDownloaded);

		if (file.exists()) {
			openEditor.run();
		} else {
			// The dialog is shown only on the download path and is dismissed in runIfDownloaded.
			LoadingDialog.show(context, R.string.downloading, 10);
			VideoCache cache = VideoCache.getInstance();
			// The cache callback reports an id and a flag, which runIfDownloaded checks before
			// doing anything.
			cache.download(context, postId, file, (id, success) -> runIfDownloaded(postId, openEditor, id, success));
		}
	}

	private static void openPostEditor(String postId, Context context, File file, User user, ValueConsumer consumer) {
		// The watermarked output is keyed by the hash of "share:" plus the post id, so each post
		// reuses one mp4 path; the consumer is passed on to prepareWatermark.
		File watermark = FileUtils.cacheFile(HashUtils.hash("share:" + postId), "mp4");
		PostActions.prepareWatermark(context, file, watermark, user, postId, consumer);
	}

	/**
	 * Callbacks whose id differs from the awaited post id are ignored and leave the dialog open; a
	 * matching callback dismisses the dialog with the flag and runs the editor only when the flag
	 * is true.
	 */
	private static void runIfDownloaded(String requestId, Runnable callback, String postId, boolean modalProgress) {
		if (requestId.equals(postId)) {
			LoadingDialog.dismiss(modalProgress);
			if (modalProgress) {
				callback.run();
			}
		}
	}

	/**
	 * The video goes as an EXTRA_STREAM content URI on an ACTION_SEND intent bound to the
	 * Instagram package.
	 */
	private static void shareVideoToInstagramFeed(LayerFragment fragment, File file) {
		Intent share = new Intent(Intent.ACTION_SEND)
			.setPackage("com.instagram.android")
			.setType("video/*")
			.putExtra(Intent.EXTRA_STREAM, FileUtils.toContentUri(fragment.getContext(), file));

		fragment.startActivity(Intent.createChooser(share, fragment.getString(R.string.share_to)));
	}

	private static void shareVideoToInstagramStory(LayerFragment fragment, File file) {
		// The story intent carries the content URI as its data and sets the read-grant flag, so
		// the receiving app can open the file.
		Intent share = new Intent("com.instagram.share.ADD_TO_STORY")
			.setDataAndType(FileUtils.toContentUri(fragment.getContext(), file), "video/*")
			.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		fragment.startActivity(Intent.createChooser(share, fragment.getString(R.string.share_to)));
	}

	protected static void shareToPackage(SharePage page, String packageName, String message) {
		final FragmentActivity activity = page.getActivity();
		try {
			// This is the same presence check as the LINE branch: a missing package gives a toast
			// instead of an empty chooser.
			activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
			Intent send = new Intent(Intent.ACTION_SEND)
				.setType("text/plain")
				.setPackage(packageName)
				.putExtra(Intent.EXTRA_TEXT, message);

			page.startActivity(Intent.createChooser(send, page.getString(R.string.share_to)));
		} catch (PackageManager.NameNotFoundException e) {
			ToastUtils.showToast(activity, R.string.app_not_install);
		}
	}

	public static void uploadSnapshot(final Context context, final File file, String channel, final ValueConsumer<Boolean> consumer) {
		Logger.debug(TAG, "uploadSnapshot: " + file + " to " + channel);
		// The consumer gets true on success and false if a failure is reported.
		GcsUploader.getInstance(context).enqueue("res", channel, file, CacheControl.NO_CACHE, new TransferListener<BucketRequest>() {
			@Override
			public void onSuccess(BucketRequest request) {
				// The uploader's request object is not passed on; the consumer receives only the
				// boolean.
				consumer.accept(true);
			}

			@Override
			public void onFailure(BucketRequest currentRequest, int code) {
				// The failure code is dropped, so callers cannot tell failure kinds apart.
				consumer.accept(false);
			}
		});
	}

	public static void saveViewAsJpeg(File file, View view) {
		Bitmap pic = BitmapUtils.drawViewToBitmap(view);
		int px = 640;
		// Any view is scaled to 640x640 without filtering, so a non-square view, for example
		// 1080x720, is stretched to a square.
		Bitmap snapshot = Bitmap.createScaledBitmap(pic, px, px, false);
		// createScaledBitmap can return the source itself when it is already 640x640, and
		// recycling it then would destroy the bitmap about to be saved.
		if (pic != snapshot) {
			pic.recycle();
		}

		try {
			BitmapUtils.saveBitmap(snapshot, file, Bitmap.CompressFormat.JPEG);
		} catch (IOException e) {
			// A failed save is only printed, so the caller gets no signal and the file may be
			// missing or partial.
			e.printStackTrace();
		} finally {
			// The snapshot is recycled in finally, so it is freed whether or not the save threw.
			snapshot.recycle();
		}
	}
}
