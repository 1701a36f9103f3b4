/*
 * Shared helpers for the campaign screens. Some compare the device's current location with a
 * place. Some gate actions on the action-blocked setting and show the blocked dialog. Others cache
 * lists in the process-wide ObjectRegistry, or do schedule day arithmetic. The server-backed
 * helpers show a loading dialog, call CampaignApi, and on success announce the change with a local
 * broadcast carrying the campaign id.
 */
package com.talrato.moment.ui.biz.campaignutils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.ViewGroup;

import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ObjectRegistry;
import com.talrato.moment.callback.Action;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.map.MapSnapshotter;
import com.talrato.moment.map.poi.MapViewUtils;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.CampaignApi;
import com.talrato.moment.sdk.callback.BooleanHandler;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.biz.campaign.Campaign;
import com.talrato.moment.sdk.model.biz.campaign.CampaignArea;
import com.talrato.moment.sdk.model.biz.payment.CreditCard;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.service.location.LocationService;
import com.talrato.moment.ui.biz.BizDialogs;
import com.talrato.moment.ui.biz.campaign.vc.VisitCampaignEditPage;
import com.talrato.moment.widget.LoadingDialog;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.collect.Lists;
import com.google.maps.android.SphericalUtil;

import org.parceler.Parcels;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CampaignUtils {
	private static final String TAG = "a";

	/**
	 * True when SphericalUtil.computeDistanceBetween(current location, position) is at most
	 * 100.0. The limit is inclusive.
	 */
	public static boolean isNearby(Context context, LatLng position) {
		LatLng current = LocationService.getInstance(context).getCurrentLatLng();
		double distance = SphericalUtil.computeDistanceBetween(current, position);
		return distance <= 100.0;
	}

	/**
	 * Both limits apply: the 100 m cap and the area's own inRange test. A point 150 m away fails
	 * even if inRange would accept 150.
	 */
	public static boolean isInPopIn(Context context, GeoInfo.PopIn popIn) {
		LatLng current = LocationService.getInstance(context).getCurrentLatLng();
		double distance = SphericalUtil.computeDistanceBetween(current, popIn.area.position());
		return distance <= 100.0 && popIn.area.inRange(distance);
	}

	/**
	 * A pop-in area takes priority over the place's plain position when the GeoInfo has one.
	 */
	public static boolean isNearGeoInfo(Context context, GeoInfo geoInfo) {
		if (geoInfo.hasPopIn())
			return isInPopIn(context, geoInfo.popIn);
		return isNearby(context, geoInfo.getPosition());
	}

	/**
	 * A loading dialog stays up until the snapshot comes back. The map is centred on the area,
	 * with a zoom derived from its radius.
	 */
	public static void captureAreaBitmap(ViewGroup parent, Rect imageSize, CampaignArea area, ValueConsumer<Bitmap> callback) {
		LoadingDialog.show(parent.getContext());
		new MapSnapshotter(imageSize) {
			@Override
			public void makeSnapshot(com.google.android.gms.maps.GoogleMap map, LatLng position, float zoom, ValueConsumer<Bitmap> callback2) {
				snapshot(callback2);
			}

			@Override
			public void takeSnapshot(ViewGroup parent, LatLng position, float zoom, ValueConsumer<Bitmap> callback) {
				// The result reaches the caller before the loading dialog is dismissed.
				super.takeSnapshot(parent, position, zoom, result -> {
					callback.accept(result);
					LoadingDialog.dismiss();
				});
			}
		}.takeSnapshot(parent, area.position(), MapViewUtils.zoomForDistance(area.radius), callback);
	}

	/**
	 * Returns false when actions are blocked, after showing the blocked dialog, and true
	 * otherwise. Callers go ahead only on true.
	 */
	public static boolean blockIfRestricted(LayerFragment page) {
		if (ServiceManager.getInstance(page.getContext()).settings.isActionBlocked()) {
			page.showWidget(BizDialogs.showActionBlocked(page.getContext()));
			return false;
		}
		return true;
	}

	/**
	 * Runs the action only when the action-blocked setting is off. Otherwise it shows the blocked
	 * dialog instead.
	 */
	public static void runIfNotRestricted(LayerFragment page, Action action) {
		if (ServiceManager.getInstance(page.getContext()).settings.isActionBlocked()) {
			page.showWidget(BizDialogs.showActionBlocked(page.getContext()));
			return;
		}
		action.call();
	}

	/**
	 * State lives in the process-wide ObjectRegistry under fixed keys. The loaders fall back to
	 * Lists.newArrayList() when nothing is stored.
	 */
	public static void saveSquad(boolean initialized, List<User> squad) {
		ObjectRegistry.getInstance().put("is_initialized_popin_squad", initialized);
		ObjectRegistry.getInstance().put("popin_squad", squad);
	}

	public static boolean isSquadInitialized() {
		// Defaults to false until saveSquad has stored a flag.
		return ObjectRegistry.getInstance().getOrDefault("is_initialized_popin_squad", false);
	}

	public static List<User> loadSquad() {
		return ObjectRegistry.getInstance().getOrDefault("popin_squad", Lists.newArrayList());
	}

	public static void saveClaimedPlaces(List<GeoInfo> list) {
		ObjectRegistry.getInstance().put("claimed_places", list);
	}

	public static List<GeoInfo> loadClaimedPlaces() {
		return ObjectRegistry.getInstance().getOrDefault("claimed_places", Lists.newArrayList());
	}

	public static void saveCreditCards(List<CreditCard> creditCards) {
		ObjectRegistry.getInstance().put("credit_cards", creditCards);
	}

	public static List<CreditCard> loadCreditCards() {
		return ObjectRegistry.getInstance().getOrDefault("credit_cards", Lists.newArrayList());
	}

	public static void clearCreditCards() {
		ObjectRegistry.getInstance().remove("credit_cards");
	}

	/**
	 * Checks only that the key exists, so a saved empty list still counts, until clearCreditCards
	 * removes it.
	 */
	public static boolean hasCreditCards() {
		return ObjectRegistry.getInstance().contains("credit_cards");
	}

	public static int durationDays(Campaign campaign) {
		return daysBetween(campaign.schedule.startDate, campaign.schedule.endDate);
	}

	/**
	 * Counts days inclusively, using the whole-day part of end minus start, truncated, plus one.
	 * Two times on the same day give 0 + 1 = 1. Exactly 48 hours apart gives 2 + 1 = 3. A 23-hour
	 * gap also gives 1.
	 */
	public static int daysBetween(long start, long end) {
		Calendar startDay = Calendar.getInstance();
		startDay.setTimeInMillis(start);
		Calendar endDay = Calendar.getInstance();
		endDay.setTimeInMillis(end);
		return (int) TimeUnit.MILLISECONDS.toDays(endDay.getTimeInMillis() - startDay.getTimeInMillis()) + 1;
	}

	/**
	 * The editor receives a clone under the key "data", not the caller's object.
	 */
	public static void openCampaignEditor(LayerFragment page, Campaign campaign) {
		Bundle args = new Bundle();
		args.putParcelable("data", Parcels.wrap(campaign.clone()));
		page.startFragment(new VisitCampaignEditPage(), args);
	}

	/**
	 * The copy gets an empty id and status -1 before it opens in the editor. A start date already
	 * in the past moves to now.
	 */
	public static void duplicateCampaign(LayerFragment fragment, Campaign campaign) {
		Campaign child = campaign.clone();
		child.id = "";
		child.status = -1;
		Logger.debug("CampaignUtils", "duplicate: " + child);

		Calendar startDay = Calendar.getInstance();
		// today is the current instant, not midnight, so the new start keeps the current time of
		// day.
		long today = startDay.getTimeInMillis();
		if (child.schedule.startDate < today) {
			Logger.debug("CampaignUtils", "duplicate: change start date from " + child.schedule.startDate + " to " + today);
			// Only when the source campaign's status is not 0 does the end move to keep the same
			// day count. With status 0, the old end date is kept.
			if (campaign.status != 0) {
				// durationDays is read here, while child still has its old start. Example: a 5-day
				// campaign duplicated on day 100 of the year ends on day 100 + 5 - 1 = 104, at the
				// current time of day. A lenient Calendar rolls past year end into the next year.
				startDay.set(Calendar.DAY_OF_YEAR, startDay.get(Calendar.DAY_OF_YEAR) + CampaignUtils.durationDays(child) - 1);
				child.schedule.endDate = startDay.getTimeInMillis();
			}
			child.schedule.startDate = today;
		}
		openCampaignEditor(fragment, child);
	}

	public static void changeCampaignStatus(LayerFragment fragment, final Campaign campaign, Action callback) {
		LoadingDialog.show(fragment.getContext());
		// The server toggles the status and replies with the new value.
		CampaignApi.toggleCampaign(campaign.id)
				.then(new ResponseHandler<Integer>() {
					@Override
					public void onResult(Integer status) {
						Logger.debug("CampaignUtils", "change campaign status from " + campaign.status + " to " + status);
						LoadingDialog.dismiss();
						// The caller's Campaign is updated in place before the broadcast, so
						// anything holding it sees the new status.
						campaign.status = status;
						// Receivers get the campaign id under "data" and the new status under
						// "status".
						fragment.sendLocalBroadcast(new Intent("com.talrato.moment.CampaignStateChanged").putExtra("data", campaign.id).putExtra("status", status));
						if (callback != null)
							callback.call();
					}

					@Override
					public void failWith(ResponseException e) {
						// The base handler runs first, and then the loading dialog is dismissed
						// with false.
						super.failWith(e);
						LoadingDialog.dismiss(false);
					}
				});
	}

	public static void deleteCampaign(LayerFragment fragment, final Campaign campaign, Action callback) {
		// The loading dialog goes up before the request and is dismissed with the success flag
		// once the server answers.
		LoadingDialog.show(fragment.getContext());
		CampaignApi.deleteCampaign(campaign.id)
				.then(new BooleanHandler() {
					@Override
					public void onResult(boolean success) {
						// The broadcast and callback run only when success is true.
						LoadingDialog.dismiss(success);
						if (!success)
							return;
						// Only the campaign id is broadcast, under "data".
						fragment.sendLocalBroadcast(new Intent("com.talrato.moment.CampaignDeleted").putExtra("data", campaign.id));
						if (callback != null)
							callback.call();
					}
				});
	}
}
