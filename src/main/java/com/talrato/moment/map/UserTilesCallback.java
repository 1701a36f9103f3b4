/*
 * Handles the tile query response for UserTileProvider. Points under key "i" become major entries
 * of the shared builder and those under "s" become minor entries, then the shared countdown is
 * decremented. This is one of the two count-downs the provider waits for before it delivers its
 * result.
 */
package com.talrato.moment.map;

import com.talrato.moment.base.Countdown;
import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.map.model.PointOfInterest;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;

import java.util.List;

import org.json.JSONObject;

class UserTilesCallback
    extends ResponseHandler<JSONObject>
{
    final UserTileProvider provider;
    final MapDataLoader.MapResult.MapResultBuilder builder;
    final Countdown countdown;

    UserTilesCallback(UserTileProvider provider, MapDataLoader.MapResult.MapResultBuilder builder, Countdown countdown) {
        this.provider = provider;
        this.builder = builder;
        this.countdown = countdown;
    }

    @Override public void onResult(JSONObject response) {
        List<PointOfInterest> major = provider.parsePois(response, "i");
        Logger.debug(UserMapFragment.TAG, "onQueryTiles major -> " + major.size());
        Stream.fromList(major).forEach(UserTilesCallback::logMajor);

        // The "i" list is parsed a second time here. The first parse only feeds the log lines
        // above.
        builder.addMajor(provider.parsePois(response, "i"))
            .addMinor(provider.parsePois(response, "s"));
        countdown.countDown();
    }

    // A failed query counts down too, so the result is delivered either way.
    @Override public void failWith(ResponseException e) {
        countdown.countDown();
    }

    private static void logMajor(PointOfInterest p) {
        Logger.logDebug("onQueryTiles major p -> " + p.place);
    }
}
