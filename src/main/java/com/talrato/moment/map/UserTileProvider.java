/*
 * Builds the map data for the user shown in a UserMapFragment. query starts a tile query for that
 * user inside the visible bounds and, alongside it, an avatar step. A Countdown of two delivers
 * the built MapResult once each side has counted down once. The avatar step either counts down
 * straight away or downloads the user's latest avatar image and adds it when the position lies in
 * bounds.
 */
package com.talrato.moment.map;

import com.talrato.moment.base.Countdown;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.VariantSwitch;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.api.Geo;
import com.talrato.moment.sdk.model.AvatarGeo;
import com.talrato.moment.util.AvatarCache;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.common.collect.Lists;

import java.io.File;

/**
 * Load current selected user's tiles
 */
class UserTileProvider extends MapDataLoader {
    final UserMapFragment fragment;

    UserTileProvider(UserMapFragment fragment, BaseMapPage page) {
        super(page);
        this.fragment = fragment;
    }

    @Override public void query(final LatLngBounds bounds, final ResultCallback<MapResult> callback) {
        // For the signed-in user, the fragment's user is replaced by the current account copy, so
        // every later field is read from it.
        if (fragment.user.isMe()) {
            fragment.user = AccountStore.getCurrentUser();
        }
        Logger.debug(UserMapFragment.TAG, "onQueryTiles { user: " + fragment.user.id + ", post: " + fragment.user.getLatestPostId() + ", place: " + fragment.user.profile.place + " }");
        MapResult.MapResultBuilder builder = new MapResult.MapResultBuilder();
        // delivers the result once both the tile query and the avatar step have finished
        Countdown countdown = new Countdown(2).setCallback(() -> deliver(callback, builder));

        Geo.queryBoundsByKeyword(fragment.user.id, bounds).then(new UserTilesCallback(this, builder, countdown));

        // Under variant A no avatar is fetched, and the avatar side of the countdown is spent at
        // once.
        if (VariantSwitch.isVariantA()) {
            countdown.countDown();
        } else if(fragment.user.hasCheckedInPost()) {
            Logger.debug(UserMapFragment.TAG, "downloadAvatarWebp: " + fragment.user.id + "/" + fragment.user.getLatestPostId());
            AvatarCache.downloadAvatarWebp(getContext(), fragment.user.id, fragment.user.getLatestPostId(),
                file -> addAvatarIfInBounds(bounds, builder, countdown, file),
                status -> onTileFailed(countdown, status));
        } else {
            Logger.debug(UserMapFragment.TAG, "there is no checked post for user " + fragment.user.id);
            countdown.countDown();
        }
    }

    private static void deliver(ResultCallback<MapResult> callback, MapResult.MapResultBuilder builder) { callback.accept(builder.build()); }
    private void addAvatarIfInBounds(LatLngBounds bounds, MapResult.MapResultBuilder builder, Countdown countdown, File file) {
        // The avatar is added only for a valid file and a profile position inside the queried
        // bounds, with a fixed weight of 10000. The countdown runs in every case.
        if(FileUtils.isValid(file) && bounds.contains(fragment.user.profile.place.position)) {
            AvatarGeo avatarGeo = new AvatarGeo();
            avatarGeo.user = fragment.user;
            avatarGeo.place = fragment.user.profile.place;
            avatarGeo.post = fragment.user.profile.post;
            avatarGeo.setWeight(10000.0F);
            builder.addAvatars(Lists.newArrayList(new AvatarGeo[]{avatarGeo}));
        }
        countdown.countDown();
    }

    /**
     * A download failure still counts down, so the result is delivered without an avatar.
     */
    private static void onTileFailed(Countdown countdown, Integer errorCode) { countdown.countDown(); }

    @Override public int getClusterThreshold() { return 1; }
    @Override public int getPoiLimit() { return 6; }
    @Override public int getAvatarLimit() { return 7; }
}
