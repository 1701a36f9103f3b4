/*
 * Keeps the signed-in user's profile, server status, rewards and subscriptions in step with the
 * REST API for one session. On start, or when the Authorized local broadcast arrives, it sets API
 * credentials, announces ApiReady, pushes locale and version changes, restores the cached status,
 * then loads the profile and makes sure the run, walk and idle avatars exist. syncSettings
 * replaces userStatus with the server's copy, queues report notices and reminders, and broadcasts
 * gift, expiry and payment changes. Subscribe, unsubscribe and redeem update AccountStore and
 * broadcast point changes. onStop undoes onStart's receiver registration, and onReset drops API
 * state and all queued data.
 */
package com.talrato.moment.service.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.VariantSwitch;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.prefs.AppPrefs;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.RestApiHelper;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.MomentApi;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.AvatarApi;
import com.talrato.moment.sdk.api.RewardApi;
import com.talrato.moment.sdk.api.UserApi;
import com.talrato.moment.sdk.callback.BooleanHandler;
import com.talrato.moment.sdk.callback.VoidHandler;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.UserStatus;
import com.talrato.moment.sdk.model.UserStatus.Reminder;
import com.talrato.moment.sdk.model.reward.RedeemResult;
import com.talrato.moment.sdk.model.reward.SubscribeResult;
import com.talrato.moment.sdk.model.reward.Subscription;
import com.talrato.moment.sdk.model.reward.UserRewards;
import com.talrato.moment.service.avatar.AccessoryManager;
import com.talrato.moment.service.avatar.AvatarExporter;
import com.talrato.moment.service.download.DownloadManager;
import com.talrato.moment.service.download.DownloadRequest;
import com.talrato.moment.service.download.TransferListener;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.AppUtils;
import com.talrato.moment.util.AvatarCache;
import com.talrato.moment.util.ViewIds;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Queues;

import java.util.Date;
import java.util.List;
import java.util.Queue;

import org.json.JSONObject;
import org.parceler.Parcels;

public class UserManager extends SessionBase {
	private final String tag = UserManager.class.getSimpleName();

	/**
	 * Holds the report keys "profile_reported" and "post_reported" filled by syncSettings; a key
	 * is only added when it is not already queued, and onReset empties the queue.
	 */
	public final Queue<String> pendingReports = Queues.newArrayDeque();
	/**
	 * Server reminders grouped by their type string. syncSettings appends to it on every call and
	 * reads the "gift_recv" and "sub_exp" groups; onReset clears it.
	 */
	public final Multimap<String, Reminder> reminders = ArrayListMultimap.create();

	/**
	 * Starts blank; onAuthorizationReceived fills it in place from MiscPrefs and syncSettings
	 * replaces it with the server's object. Most getters below read it, so after onReset they
	 * return defaults until those run again.
	 */
	public UserStatus userStatus = new UserStatus();

	public UserManager(ServiceManager owner) {
		super(owner);

		// Runs once, when the manager is built, before any API call is made.
		RestApiHelper.registerErrorHandler(getContext());

		// With a token already stored, credentials are set right away so API calls made before
		// onStart carry them.
		if (AccountStore.hasAccessToken())
			prepareRestClient();
	}

	/**
	 * A log-in while the session runs (RestApiHelper.login, as a re-login after a refused session
	 * does) hands its new credentials on here.
	 */
	private final BroadcastReceiver authorizedReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			onAuthorizationReceived();
		}
	};

	@Override
	public void onStart() {
		// A token kept from an earlier log-in runs the whole authorization flow at once; without
		// one, the flow waits for the Authorized broadcast registered next.
		if (AccountStore.hasAccessToken())
			onAuthorizationReceived();
		registerReceiver(authorizedReceiver, "com.talrato.moment.Authorized");
	}

	@Override
	public void onStop() {
		unregisterReceiver(authorizedReceiver);
	}

	@Override
	public void onReset() {
		MomentApi.reset();
		pendingReports.clear();
		reminders.clear();
		userStatus = new UserStatus();
	}

	/**
	 * The order matters: credentials are set before ApiReady goes out and before syncAccount sends
	 * its updates, so both already use them.
	 */
	private void onAuthorizationReceived() {
		Logger.debug(tag, "onAuthorizationReceived ... ");

		prepareRestClient();
		sendBroadcast(new Intent("com.talrato.moment.ApiReady"));

		syncAccount();
		// Copies the cached status into the current object in place, so the getters see the last
		// known values before any server answer.
		loadUserStatus(userStatus);

		// The check runs before defaults are copied, so hasAvatars records whether the files
		// existed beforehand; ensureAvatars later relies on that original answer.
		final boolean hasAvatars = hasPrerequisiteAvatars();
		if (!hasAvatars) {
			AvatarExporter.getInstance(getContext()).prepareDefaultAvatars();
			Logger.verbose(tag, "- default prerequisite avatars copied");
		}

		// The profile load is asynchronous; on failure the callback gets null, which ensureAvatars
		// ignores.
		loadUser(user -> ensureAvatars(hasAvatars, user));
	}

	private void ensureAvatars(final boolean hasAvatars, User user) {
		// Only variant B with a loaded user goes on to download the latest post's webp and then
		// decide whether to export avatars.
		if (VariantSwitch.isVariantB() && user != null)
			prefetchWebp(user, prefetched -> exportMissingAvatars(hasAvatars, user, prefetched));
	}

	private void exportMissingAvatars(final boolean hasAvatars, User user, Boolean prefetched) {
		// nothing to do when the post preview was fetched and the local avatars exist
		if (prefetched && hasAvatars)
			return;

		Logger.verbose(tag, "* required avatars is missing. export new one...");
		ValueConsumer<AccessoryManager.UploadResult> callback = result -> logAvatarExported(prefetched, result);
		// Example: with the webp downloaded but the avatar files missing at first, the avatar is
		// exported at the user's profile place; when the download failed, the current avatar is
		// exported whatever hasAvatars says.
		if (prefetched)
			AvatarExporter.getInstance(getContext()).exportUserAvatarAtPlace("", user.profile.place, false, true, callback);
		else
			AvatarExporter.getInstance(getContext()).exportCurrentUserAvatar(true, callback);
	}

	private void logAvatarExported(Boolean excludePost, AccessoryManager.UploadResult result) {
		Logger.verbose(tag, "prerequisite avatars exported! " + (excludePost ? "" : " (including post avatar)"));
	}

	/**
	 * Credentials are set only when a current user id exists, using the user id hash as the secret
	 * key with the stored access token; with no id, MomentApi keeps what it had.
	 */
	public void prepareRestClient() {
		Logger.debug(tag, "prepareRestClient ... " + AccountStore.getCurrentUserId());

		if (!TextUtils.isEmpty(AccountStore.getCurrentUserId())) {
			String secretKey = AccountStore.getUserIdHash();
			MomentApi.setCredentials(secretKey, AccountStore.accessToken);
			Logger.debug(tag, String.format("prepareRestClient { user_id: %s }", AccountStore.getCurrentUserId()));
		}
	}

	/**
	 * Chains two handlers: the first builds a User from the profile JSON, the second stores it as
	 * the current user and saves the account before passing it on, so anything chained on the
	 * returned handler sees the stored user.
	 */
	public ResponseHandler<User> fetch() {
		return UserApi.fetchUserProfile(AccountStore.getCurrentUserId(), false).then(new ResponseHandler<JSONObject>() {
			@Override public void onResult(JSONObject json) {
				complete(new User().fromJSONObject(json));
			}
		}).then(new ResponseHandler<User>() {
			@Override public void onResult(User user) {
				AccountStore.setCurrentUser(user);
				AccountStore.saveAccount();
				complete(user);
			}
		});
	}

	/**
	 * callback may be null; it gets the stored user on success, and null after a failure once the
	 * base failWith has run.
	 */
	public void loadUser(ValueConsumer<User> callback) {
		fetch().then(new ResponseHandler<User>() {
			@Override public void onResult(User user) {
				if (callback != null) 
					callback.accept(user);
			}

			@Override public void failWith(ResponseException e) {
				super.failWith(e);
				if (callback != null) 
					callback.accept(null);
			}
		});
	}

	/**
	 * Downloads the avatar image of the user's latest post into that post's webp file and reports
	 * true on success or false on failure, after the base onFailure runs.
	 */
	private void prefetchWebp(User user, ValueConsumer<Boolean> callback) {
		DownloadManager.getInstance(getContext()).download("webp", AvatarCache.buildAvatarUrl(user.id, user.getLatestPostId()), FileUtils.getWebpFile(user.id, user.getLatestPostId()), new TransferListener<DownloadRequest>() {
			@Override public void onSuccess(DownloadRequest request) {
				callback.accept(true);
			}
			@Override public void onFailure(DownloadRequest request, int code) {
				super.onFailure(request, code);
				callback.accept(false);
			};
		});
	}

	/**
	 * True only when all three of the run, walk and idle files exist; one missing file counts the
	 * whole set as missing.
	 */
	private boolean hasPrerequisiteAvatars() {
		return FileUtils.exists(AvatarCache.getRunFile()) && FileUtils.exists(AvatarCache.getWalkFile()) && FileUtils.exists(AvatarCache.getIdleFile());
	}

	/**
	 * Without a token nothing is sent. Each value is written to AppPrefs only after the server
	 * accepts it, so a failed update leaves the old stored value and the same update is sent again
	 * on the next call; equal values send nothing.
	 */
	public void syncAccount() {
		if (!AccountStore.hasAccessToken())
			return;

		final AppPrefs prefs = AppPrefs.getInstance(getContext());
		final String language = ViewIds.getLanguage();
		if (!TextUtils.equals(language, prefs.getLocale())) {
			UserApi.updateLanguage(language).then(new VoidHandler() {
				@Override public void onFailure() {
				}

				@Override public void onSuccess() {
					prefs.setLocale(language);
				}
			});
		}

		final String version = AppUtils.getAppVersionName(getContext());
		if (!TextUtils.equals(version, prefs.getAppVersionName())) {
			UserApi.updateVersion(version).then(new VoidHandler() {
				@Override public void onFailure() {
				}

				@Override public void onSuccess() {
					prefs.setAppVersionName(version);
				}
			});
		}
	}

	/**
	 * callback may be null and gets true or false; AccountStore.saveAccount is called only on
	 * success.
	 */
	public void updateUser(User currentUser, final ValueConsumer<Boolean> callback) {
		Logger.debug(tag, "update :: " + currentUser);

		UserApi.updateProfile(currentUser).then(new VoidHandler() {
			@Override public void onFailure() {
				if (callback != null) 
					callback.accept(false);
			}

			@Override public void onSuccess() {
				AccountStore.saveAccount();
				if (callback != null) 
					callback.accept(true);
			}
		});
	}

	/**
	 * Same query as queryUserRewards with notify set, so the change broadcast asks for a
	 * notification.
	 */
	public ResponseHandler<UserRewards> loadRewards() {
		return queryUserRewards(true);
	}

	/**
	 * The previous query time is read before it is replaced with now. So the first query ever
	 * (stored 0) sets the rewards silently, and every later one broadcasts old and new points even
	 * when they are equal. Example: stored 0 and 120 points returned sets 120 with no broadcast; a
	 * next query returning 150 broadcasts from 120 to 150.
	 */
	public ResponseHandler<UserRewards> queryUserRewards(final boolean notify) {
		return RewardApi.getUserRewards(AccountStore.getCurrentUserId()).then(new ResponseHandler<UserRewards>() {
			@Override public void onResult(UserRewards result) {
				final MiscPrefs prefs = MiscPrefs.getInstance(getContext());
				long timestamp = prefs.getLong("query_user_rewards_timestamp", 0);
				prefs.edit().putLong("query_user_rewards_timestamp", System.currentTimeMillis()).apply();

				// The old balance must be read before setRewards overwrites it.
				final long original = AccountStore.getRewards().availablePoints;
				final long current = result.availablePoints;

				AccountStore.setRewards(result);
				Logger.debug(tag, "queryUserRewards { new: " + current + ", original: " + original + ", timestamp: " + timestamp + " }");
				if (timestamp > 0L)
					broadcastRewardsChanged(original, current, notify);

				complete(result);
			}
		});
	}

	public void syncSettings() {
		UserApi.getUserStatus().then(new ResponseHandler<UserStatus>() {
			@Override public void onResult(final UserStatus status) {
				// Stored first so loadUserStatus can restore it on the next authorization.
				saveUserStatus(status);

				// updated and oldTrial are both taken from the old userStatus before it is
				// replaced.
				boolean updated = !status.equals(userStatus);
				Logger.debug(tag, "getUserStatus: " + updated + " >\nold: " + userStatus + "\ncurrent: " + status);

				final int oldTrial = userStatus.paymentState;
				userStatus = status;
				// Out-of-service info is kept only when it carries a timestamp above 0.
				if (status.outOfService.timestamp > 0)
					AppPrefs.getInstance(getContext()).setOutOfService(status.outOfService);

				if (status.profileReported && !pendingReports.contains("profile_reported"))
					pendingReports.offer("profile_reported");

				if (status.postReported && !pendingReports.contains("post_reported"))
					pendingReports.offer("post_reported");

				// Each reminder of this status is appended under its type, after the entries kept
				// from earlier calls.
				Stream.fromList(status.reminders).forEach(reminder -> addReminder(reminder));

				// Sends a GiftRewardsReceived broadcast for every stored gift_recv reminder,
				// carrying its item id.
				if (reminders.containsKey("gift_recv"))
					Stream.fromIterable(reminders.get("gift_recv")).map(reminder -> toGiftIntent(reminder)).forEach(intent -> sendIntent(intent));

				// For expiry reminders the user is fetched again and stored first, then one
				// expired subscription per reminder, built from its subType, is broadcast.
				if (reminders.containsKey("sub_exp")) {
					RestApiHelper.fetchUser(AccountStore.getCurrentUser()).then(new ResponseHandler<User>() {
						@Override public void onResult(User user) {
							AccountStore.setCurrentUser(user);
							AccountStore.saveAccount();

							Stream.fromIterable(reminders.get("sub_exp")).map(reminder -> toSubscription(reminder)).forEach(subscription -> sendSubscriptionUpdate(subscription));
						}

						private void sendSubscriptionUpdate(Subscription subscription) {
							sendBroadcast(new Intent("com.talrato.moment.RedeemSubscriptionUpdated").putExtra("type", "expired").putExtra("data", Parcels.wrap(subscription)));
						}

						private Subscription toSubscription(Reminder reminder) {
							Subscription subscription = new Subscription();
							subscription.type = reminder.subType;
							return subscription;
						}
					});
					reminders.removeAll("gift_recv");
				}

				// Change broadcasts go out only when the new status differs from the old one; a
				// payment-state change also sends PaymentStatusChanged, whose status extra is true
				// when the state is not 2.
				if (updated) {
					sendBroadcast(new Intent("user_status_changed"));

					if (oldTrial != status.paymentState)
						sendBroadcast(new Intent("com.talrato.moment.PaymentStatusChanged").putExtra("status", !isPaymentActive())); 
				}
			}

			private void addReminder(Reminder reminder) {
				reminders.put(reminder.type, reminder);
			}

			private Intent toGiftIntent(Reminder reminder) {
				return new Intent("com.talrato.moment.GiftRewardsReceived").putExtra("data", reminder.itemId);
			}

			private void sendIntent(Intent intent) {
				sendBroadcast(intent);
			}
		});
	}

	/**
	 * Only these five fields are persisted; reminders, recordTime and firstActivate are not stored
	 * here.
	 */
	private void saveUserStatus(UserStatus status) {
		MiscPrefs.getInstance(getContext()).edit().putLong("UserStatus:recordLockUntil", status.recordLockUntil).putInt("UserStatus:paymentState", status.paymentState).putBoolean("UserStatus:postReported", status.postReported).putBoolean("UserStatus:profileReported", status.profileReported).putBoolean("UserStatus:accountBanned", status.accountBanned).apply();
	}

	/**
	 * Writes into the given object; missing keys give 0 or false, the same as a status that was
	 * never synced.
	 */
	private void loadUserStatus(UserStatus status) {
		final SharedPreferences prefs = MiscPrefs.getInstance(getContext());
		status.recordLockUntil = prefs.getLong("UserStatus:recordLockUntil", 0);
		status.paymentState = prefs.getInt("UserStatus:paymentState", 0);
		status.postReported = prefs.getBoolean("UserStatus:postReported", false);
		status.profileReported = prefs.getBoolean("UserStatus:profileReported", false);
		status.accountBanned = prefs.getBoolean("UserStatus:accountBanned", false);
	}

	public ResponseHandler<SubscribeResult> subscribe(final Subscription subscription) {
		Logger.debug(tag, "subscribe: " + subscription);
		// A server status of 0 counts as success; any other status only passes the result on.
		return RewardApi.updateSubscription(subscription.type.id, true).then(new ResponseHandler<SubscribeResult>() {
			@Override public void onResult(SubscribeResult result) {
				if (result.status == 0) {
					// expiringOn 0 marks a subscription not held before, so only then are its
					// requiredPoints deducted locally and the event logged. Example: 500 points
					// with requiredPoints 200 leaves 300 and broadcasts from 500 to 300.
					if (subscription.expiringOn == 0L) {
						UserRewards rewards = AccountStore.getRewards();
						updatePoints((int) rewards.availablePoints - subscription.requiredPoints);

						AnalyticsHelper.logEventWithLabel("Redeem", "Subscribe", subscription.type.id);
					}
					
					// The caller's Subscription object is updated in place, then wrapped in the
					// broadcast once the user has been fetched again.
					subscription.status = result.subscription.status;
					subscription.expiringOn = result.subscription.expiringOn;
					subscription.subscribedAt = result.subscription.subscribedAt;
					
					RestApiHelper.fetchUser(AccountStore.getCurrentUser()).then(new ResponseHandler<User>() {
						@Override public void onResult(User user) {
							AccountStore.setCurrentUser(user);
							AccountStore.saveAccount();

							sendBroadcast(new Intent("com.talrato.moment.RedeemSubscriptionUpdated").putExtra("type", "subscribe").putExtra("data", Parcels.wrap(subscription)));
						}
					});
				}
				// Runs before the user fetch finishes, so callers get the result before the
				// subscription broadcast.
				complete(result);
			}
		});
	}

	/**
	 * Same flow as subscribe without any point change; the broadcast type is unsubscribe.
	 */
	public ResponseHandler<SubscribeResult> unsubscribe(final Subscription subscription) {
		Logger.debug(tag, "unsubscribe: " + subscription);
		return RewardApi.updateSubscription(subscription.type.id, false).then(new ResponseHandler<SubscribeResult>() {
			@Override public void onResult(SubscribeResult result) {
				if (result.status == 0) {
					subscription.status = result.subscription.status;
					subscription.expiringOn = result.subscription.expiringOn;
					subscription.subscribedAt = result.subscription.subscribedAt;
					RestApiHelper.fetchUser(AccountStore.getCurrentUser()).then(new ResponseHandler<User>() {
						@Override public void onResult(User user) {
							AccountStore.setCurrentUser(user);
							AccountStore.saveAccount();

							sendBroadcast(new Intent("com.talrato.moment.RedeemSubscriptionUpdated").putExtra("type", "unsubscribe").putExtra("data", Parcels.wrap(subscription)));
						}
					});
				}
				complete(result);
			}
		});
	}

	public ResponseHandler<RedeemResult> redeem(final List<String> accessoryIds) {
		return AvatarApi.redeemAvatarFit(accessoryIds).then(new ResponseHandler<RedeemResult>() {
			@Override public void onResult(RedeemResult result) {
				// On status 0 the balance is set to the server's returned points rather than
				// computed here, and the redeemed ids are marked as received.
				if (result.status == 0) {
					updatePoints(result.availablePoints);
					AccessoryManager.getInstance(getContext()).addReceivedIds(accessoryIds);
				}

				complete(result);
			}
		});
	}

	public boolean isPostingBlocked() {
		// Blocked while now is before recordLockUntil; the 0 of a fresh status never blocks.
		return System.currentTimeMillis() < userStatus.recordLockUntil;
	}

	public boolean isPaymentActive() {
		// State 2 means active; setPaymentState and isPaymentFailed use the same codes.
		return userStatus.paymentState == 2;
	}

	/**
	 * Changes only the in-memory status, with no server call; the status extra is the inverse of
	 * active, as in syncSettings.
	 */
	public void setPaymentState(boolean active) {
		userStatus.paymentState = active ? 2 : 1;
		sendBroadcast(new Intent("com.talrato.moment.PaymentStatusChanged").putExtra("status", !active));
	}

	public boolean isPaymentFailed() {
		// 1 is a payment that did not go through; 0 means no charge yet.
		return userStatus.paymentState == 1;
	}

	/** Campaign and profile actions are refused while the server marks the account banned. */
	public boolean isActionBlocked() {
		return userStatus.accountBanned;
	}

	/** After a post is published the user's profile (latest post, counts) is read again. */
	public void onPublished() {
		loadUser(null);
	}

	/** A pop-in post can change the recording time the server grants, so the status is read again. */
	public void onPopInPublished() {
		syncSettings();
	}

	public boolean isAccessoryLabelShown() {
		return MiscPrefs.getInstance(getContext()).isFlagSet("accessory_label_shown");
	}

	public void markAccessoryLabelShown() {
		MiscPrefs.getInstance(getContext()).setFlag("accessory_label_shown", true);
	}

	/** The accessory badge shows until the accessory label has been seen. */
	public boolean hasAccessoryBadge() {
		return !isAccessoryLabelShown();
	}

	/**
	 * Shows until markAvatarTutorialShown sets the flag; the flag lives in MiscPrefs, which
	 * onReset does not touch.
	 */
	public boolean shouldShowAvatarTutorial() {
		return !MiscPrefs.getInstance(getContext()).isFlagSet("avatar_tutorial_shown");
	}

	public void markAvatarTutorialShown() {
		MiscPrefs.getInstance(getContext()).setFlag("avatar_tutorial_shown", true);
	}

	public boolean isFirstActivate() {
		return userStatus.firstActivate;
	}

	/**
	 * Changes only the in-memory status; the next syncSettings replaces userStatus with the
	 * server's value.
	 */
	public void clearFirstActivate() {
		userStatus.firstActivate = false;
	}

	public boolean isGalleryTutorialPending() {
		// Example: second 20 with createdAt 0 gives true; second 15 gives false whatever createdAt
		// is.
		return userStatus.recordTime.second > 15 && userStatus.recordTime.createdAt == 0;
	}

	/**
	 * Sets the recording time to 30 seconds stamped with now, in memory only.
	 */
	public void resetRecordTime() {
		userStatus.recordTime.second = 30;
		userStatus.recordTime.createdAt = new Date().getTime();
	}

	/**
	 * Changes the stored rewards object itself, reading the old points first so the broadcast
	 * carries both; notify is always true here.
	 */
	private void updatePoints(int points) {
		UserRewards rewards = AccountStore.getRewards();
		final long originalPoints = rewards.availablePoints; 
		rewards.availablePoints = points;
		AccountStore.setRewards(rewards);

		broadcastRewardsChanged(originalPoints, rewards.availablePoints, true);
	}

	private void broadcastRewardsChanged(long oldPoints, long currentPoints, boolean notify) {
		// data is the new point count, from the old one, and need_notif whether a notification is
		// wanted.
		sendBroadcast(new Intent("com.talrato.moment.UserRewardsChanged").putExtra("data", currentPoints).putExtra("from", oldPoints).putExtra("need_notif", notify));
	}

	public void claimLoginReward() {
		// Only a true result clears first activation and queries rewards again, which broadcasts
		// the new balance with notify.
		UserApi.recordUserAction("logIn100p").then(new BooleanHandler() {
			@Override public void onResult(boolean result) {
				if (result) {
					clearFirstActivate();
					loadRewards();
				}
			}
		});
	}

	public void markThirtySecondUnlockSeen() {
		UserApi.recordUserAction("popUp30s").then(new BooleanHandler() {
			@Override public void onResult(boolean result) {
				if (result) {
					// Runs only when the server accepts the action; it sets createdAt, so
					// isGalleryTutorialPending turns false.
					resetRecordTime();
					loadRewards();
				}
			}
		});
	}

	public int getVideoMaxFrames() {
		// The allowed seconds times 30; for example 30 seconds gives 900.
		return userStatus.recordTime.second * 30;
	}

	public boolean hasSavedCollectionHighlight() {
		final long timestamp = MiscPrefs.getInstance(getContext()).getLong("latest_collection_timestamp", 0L);
		// A stored 0 means resetAll never ran, so any collection counts as new.
		return timestamp == 0L || AccountStore.getCurrentUser().profile.account.latestCollectionTimestamp > timestamp;
	}

	public void resetAll() {
		// Stores now as the last-seen time, so hasSavedCollectionHighlight stays false until the
		// account's latestCollectionTimestamp passes it.
		MiscPrefs.getInstance(getContext()).edit().putLong("latest_collection_timestamp", System.currentTimeMillis()).apply();
	}
}
