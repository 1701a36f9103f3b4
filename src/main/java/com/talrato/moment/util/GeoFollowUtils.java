/*
 * Follows, unfollows and reports geo places and switches their post notifications. Each follow
 * method updates the GeoInfo object in place, sends the Geo API request, and on success sends the
 * local "com.talrato.moment.GeoinfoCollected" intent with the place id, collected flag and
 * follower count. toggleGeoFollow and applyGeoFollow update the object before the request and undo
 * the change if it fails. updateGeoNotification instead changes it only after a successful answer.
 */
package com.talrato.moment.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.callback.Action;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.sdk.api.Geo;
import com.talrato.moment.sdk.api.ReportApi;
import com.talrato.moment.sdk.callback.BooleanHandler;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.sdk.model.poi.Place;
import com.talrato.moment.ui.common.CommonDialogs;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.LoadingDialog;
import com.google.common.collect.Maps;

import java.util.EnumMap;

public class GeoFollowUtils {

    /**
     * Requests the opposite of the current post-notification setting; the loading dialog stays up
     * until the server answers.
     */
    public static void updateGeoNotification(Context context, GeoInfo geoInfo) {
        boolean notify = !geoInfo.attr.isNotifEnabled;

        EnumMap<Geo.GeoStatus, Boolean> statuses = Maps.newEnumMap(Geo.GeoStatus.class);
        statuses.put(Geo.GeoStatus.POST, notify);

        LoadingDialog.show(context);
        Geo.fetchGeoStatuses(geoInfo.place.id, statuses)
            .then(new BooleanHandler() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        // Local state changes only after a successful answer; a failed request
                        // leaves geoInfo unchanged.
                        geoInfo.attr.isNotifEnabled = notify;
                        // Turning notifications on also counts as following, so an uncollected
                        // place becomes collected, its follower count rises by one and the change
                        // is broadcast.
                        if (notify && !geoInfo.attr.isCollected) {
                            geoInfo.attr.isCollected = true;
                            geoInfo.stats.followers++;
                            LocalBroadcasts.sendLocal(context, new Intent("com.talrato.moment.GeoinfoCollected").putExtra("data", geoInfo.place.id).putExtra("result", geoInfo.attr.isCollected).putExtra("count", geoInfo.stats.followers));
                        }
                        LoadingDialog.dismiss();
                    } else {
                        LoadingDialog.dismiss();
                    }
                }
            });
    }

    public static void followGeo(LayerFragment fragment, GeoInfo geoInfo, String from) {
        // The follower count rises only if the place was not already collected, so repeated calls
        // don't count twice.
        if (!geoInfo.attr.isCollected)
            geoInfo.stats.followers++;
        geoInfo.attr.isCollected = true;
        geoInfo.attr.isNotifEnabled = true;

        EnumMap<Geo.GeoStatus, Boolean> statuses = Maps.newEnumMap(Geo.GeoStatus.class);
        statuses.put(Geo.GeoStatus.POST, true);

        // The notification request's result is not awaited; it goes out alongside the collect
        // request.
        Geo.fetchGeoStatuses(geoInfo.place.id, statuses);

        Geo.collectLocation(geoInfo.place.id, from)
            .then(new BooleanHandler() {
                @Override
                public void onResult(boolean result) {
                    // The broadcast is sent only on success; a failure leaves the local flags and
                    // count already set above.
                    if (result)
                        LocalBroadcasts.sendLocal(fragment.getContext(), new Intent("com.talrato.moment.GeoinfoCollected").putExtra("data", geoInfo.place.id).putExtra("result", geoInfo.attr.isCollected).putExtra("count", geoInfo.stats.followers));
                }
            });
    }

    public static void toggleGeoFollow(LayerFragment fragment, GeoInfo geoInfo, String from, ValueConsumer<Boolean> callback) {
        // Following runs at once; unfollowing first asks for confirmation in a dialog showing the
        // place name.
        final boolean isFollow = !geoInfo.attr.isCollected;
        Action onConfirm = () -> applyGeoFollow(geoInfo, isFollow, from, fragment, callback);
        if (isFollow)
            onConfirm.call();
        else
            fragment.showDialog(AppDialog.create2(fragment.getContext())
                .setMessageFormat(R.string.unfollow_confirm, geoInfo.place.name)
                .setPositiveButton(R.string.ok, (di, i) -> callOnConfirm(onConfirm, di, i))
                .enableDefaultButtons());
    }

    private static void applyGeoFollow(GeoInfo geoInfo, boolean isFollow, String from, LayerFragment fragment, ValueConsumer callback) {
        geoInfo.attr.isCollected = isFollow;
        // Optimistic update: following adds one follower and unfollowing removes one, before the
        // request is sent.
        geoInfo.stats.followers += isFollow ? 1 : -1;

        (isFollow ? Geo.collectLocation(geoInfo.place.id, from) : Geo.uncollectLocation(geoInfo.place.id)).then(new BooleanHandler() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    fragment.sendLocalBroadcast(new Intent("com.talrato.moment.GeoinfoCollected").putExtra("data", geoInfo.place.id).putExtra("result", geoInfo.attr.isCollected).putExtra("count", geoInfo.stats.followers));
                } else {
                    // On failure both changes are undone, e.g. a follow taking followers 10 to 11
                    // returns it to 10, the callback gets false after true, and an error toast is
                    // shown.
                    geoInfo.attr.isCollected = !isFollow;
                    geoInfo.stats.followers -= isFollow ? 1 : -1;
                    ToastUtils.showUnknownError(fragment.getContext());
                    if (callback != null)
                        fragment.runOnUiThread(() -> callback.accept(!isFollow));
                }
            }
        });

        // Called right away with the requested state, and again with the restored state if the request fails.
        if (callback != null)
            callback.accept(isFollow);
    }

    /**
     * The dialog and button index are ignored; only the confirm action runs.
     */
    private static void callOnConfirm(Action onConfirm, DialogInterface dialog, int which) {
        onConfirm.call();
    }

    public static void reportPlace(LayerFragment fragment, Place place) {
        final Context context = fragment.getContext();
        // The feedback dialog supplies the reason; the report request is sent only after a reason
        // is chosen.
        fragment.showDialog(CommonDialogs.createFeedbackDialog(context, reason -> {
            LoadingDialog.show(context);
            ReportApi.reportPlace(place.id, reason)
                .then(new BooleanHandler() {
                    @Override
                    public void onResult(boolean response) {
                        LoadingDialog.dismiss(response);
                        // The success toast appears only when the server accepts the report.
                        if (response)
                            ToastUtils.showToast(context, R.string.report_successfully);
                    }
                });
        }));
    }

}
