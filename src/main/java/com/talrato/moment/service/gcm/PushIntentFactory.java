/*
 * Maps a push payload bundle to an intent that opens TalratoActivity. Shared fields are read up
 * front: post, place and campaign ids, the creation time, and an optional "#"-separated position.
 * The switch on "type" then sets the action and, for most types, a Parceler-wrapped model in the
 * "data" extra. GcmPushListenerService uses the returned intent as each notification's tap target.
 * Types not listed still get an intent with flags and the type extra but no action.
 */
package com.talrato.moment.service.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.base.Logger;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.model.Event;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.showroom.ShowroomInfo;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.Calendar;
import java.util.List;

import org.parceler.Parcels;

/**
 * Builds the TalratoActivity intent for a push payload. The "type" field picks both the action and
 * the data extra.
 */
public class PushIntentFactory {

    public static Intent buildIntent(Context context, Bundle data) {
        // Null becomes "", because a switch on a null String throws; a missing type then falls to
        // default.
        String type = Strings.nullToEmpty(data.getString("type"));
        String post_id = data.getString("post_id");
        String plcId = data.getString("plcId");
        // cAt must be present and numeric, or Long.parseLong throws before any intent is built.
        long createdAt = Long.parseLong(data.getString("cAt"));
        String cmpId = data.getString("cmpId");
        String gps = data.getString("gps");
        LatLng pos = null;
        if (!TextUtils.isEmpty(gps)) {
            // gps "48.85#2.35" yields LatLng(48.85, 2.35). A value with fewer than two parts
            // throws an IndexOutOfBoundsException.
            List<String> locs = Splitter.on("#").splitToList(gps);
            pos = new LatLng(Double.parseDouble(locs.get(0)), Double.parseDouble(locs.get(1)));
        }
        // CLEAR_TOP with SINGLE_TOP hands the intent to an existing TalratoActivity rather than
        // stacking a new one.
        final int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        Intent intent = new Intent(context, TalratoActivity.class).putExtra("type", type).setFlags(flags);
        Feed feed;
        Event event;
        switch (type) {
            case "msg": {
                // The user is built from the payload's id, name and uid, in that order, as in
                // every other user-based case.
                User user = new User(data.getString("id"), data.getString("name"), data.getString("uid"));
                intent.setAction("action_message").putExtra("data", Parcels.wrap(user));
                break;
            }
            case "follows":
            case "join": {
                User user = new User(data.getString("id"), data.getString("name"), data.getString("uid"));
                intent.setAction("action_profile").putExtra("data", Parcels.wrap(user));
                break;
            }
            case "comments":
            case "comments_utag":
            case "montion_comments":
            case "star_u_comment":
                // Comment-type pushes carry only the post id; post-type pushes below also attach
                // the author.
                feed = new Feed();
                feed.source.id = post_id;
                intent.setAction("action_comment").putExtra("data", Parcels.wrap(feed));
                break;
            case "likes":
            case "mentions":
            case "star_u_like":
            case "posts_same_poi":
            case "asset_used":
            case "attent_post":
            case "usr_add_poi_post":
            case "70":
            case "71":
                feed = new Feed();
                feed.source.id = data.getString("post_id");
                feed.source.user = new User(data.getString("id"), data.getString("name"), data.getString("uid"));
                intent.setAction("action_post").putExtra("data", Parcels.wrap(feed));
                break;
            case "72": {
                // text must hold at least three "#"-separated parts. For example, "s1#Spring#t"
                // gives srmId "s1", srmN "Spring" and type "t". The owner is the signed-in
                // account, not a payload user.
                List<String> vals = Splitter.on("#").splitToList(data.getString("text"));
                ShowroomInfo srmInfo = new ShowroomInfo();
                srmInfo.srmId = vals.get(0);
                srmInfo.srmN = vals.get(1);
                srmInfo.type = vals.get(2);
                srmInfo.owner = AccountStore.getCurrentUser();
                srmInfo.fPst.id = post_id;
                intent.setAction("action_collection_post").putExtra("data", Parcels.wrap(srmInfo));
                break;
            }
            case "24":
            case "25": { // check out user's profile
                User user = new User(data.getString("id"), data.getString("name"), data.getString("uid"));
                intent.setAction("action_profile").putExtra("data", Parcels.wrap(user));
                break;
            }
            case "33": {
                User user = new User(data.getString("id"), data.getString("name"), data.getString("uid"));
                // Type 33 adds the position to the user's profile place only when gps was present;
                // type 34 opens the same action with no position.
                if (pos != null) {
                    user.profile.place.position = pos;
                }
                intent.setAction("action_journey").putExtra("data", Parcels.wrap(user));
                break;
            }
            case "34": {
                User user = new User(data.getString("id"), data.getString("name"), data.getString("uid"));
                intent.setAction("action_journey").putExtra("data", Parcels.wrap(user));
                break;
            }
            case "35": {
                event = new Event();
                event.category = Event.Category.LOCATION_IS_HOT;
                event.placeId = plcId;
                event.post.id = post_id;
                event.createdAt = createdAt;
                intent.setAction("action_location_info").putExtra("data", Parcels.wrap(event));
                break;
            }
            case "37":
            case "38": {
                // Without gps these types get no action and no data.
                if (pos != null) {
                    intent.setAction("action_discover").putExtra("position", pos);
                }
                break;
            }
            case "50":
                intent.setAction("action_profile");
                break;
            case "51": // open new outfit
                intent.setAction("action_new_outfit");
                break;
            case "60": { // someone close to you
                Calendar earlier = Calendar.getInstance();
                earlier.add(Calendar.HOUR_OF_DAY, -3);
                // createdAt is compared with epoch milliseconds three hours back. With the time
                // now at 15:00, a push from 13:30 opens the map event, while one from 11:00 opens
                // the plain post.
                if (createdAt > earlier.getTimeInMillis()) {
                    event = new Event();
                    event.category = Event.Category.SOMEONE_CLOSE_TO;
                    event.placeId = plcId;
                    event.post.id = post_id;
                    event.createdAt = createdAt;
                    event.users.add(new User(data.getString("id"), data.getString("name"), data.getString("uid")));
                    intent.setAction("action_notif_map").putExtra("data", Parcels.wrap(event));
                } else {
                    feed = new Feed();
                    feed.source.id = post_id;
                    intent.setAction("action_post").putExtra("data", Parcels.wrap(feed));
                }
                break; }
            case "61":
                if (pos != null) {
                    // As with types 37 and 38, the hashtag action is set only when a position came
                    // with the push.
                    intent.setAction("action_hashtag").putExtra("data", data.getString("tag")).putExtra("position", pos);
                }
                break;
            case "120":
            case "121":
                intent.setAction("action_campaign").putExtra("data", cmpId);
                break;
            case "112":
                intent.setAction("action_refund");
                break;
            case "101":
            case "103":
            case "104":
                intent.setAction("action_event");
                break;
            case "102":
                // For this type, plcId carries a "#"-separated list that is passed as string
                // extras. The "type" extra set earlier is overwritten with cmpId.
                List<String> eventInfo = Splitter.on("#").splitToList(plcId);
                intent.setAction("action_nearby_popin").putStringArrayListExtra("data", Lists.newArrayList(eventInfo)).putExtra("type", cmpId);
                break;
            case "303":
                // Handled the same as type 102.
                intent.setAction("action_nearby_popin").putStringArrayListExtra("data", Lists.newArrayList(Splitter.on("#").splitToList(plcId))).putExtra("type", cmpId);
                break;
            case "301": {
                event = new Event();
                event.category = Event.Category.LOCATION_HAS_POPIN;
                event.campaignId = cmpId;
                event.placeId = plcId;
                event.post.id = post_id;
                event.createdAt = createdAt;
                intent.setAction("action_location_post").putExtra("show_map", true).putExtra("data", Parcels.wrap(event));
                break; }
            // Same fields as type 301 and only the category differs; both ask the activity to show
            // the map.
            case "302": { // popin started
                event = new Event();
                event.category = Event.Category.POPIN_STARTED;
                event.campaignId = cmpId;
                event.placeId = plcId;
                event.post.id = post_id;
                event.createdAt = createdAt;
                intent.setAction("action_location_post").putExtra("show_map", true).putExtra("data", Parcels.wrap(event));
                break; }
            case "poi_new_post": { // poi has new posts
                event = new Event();
                event.category = Event.Category.POI_HAS_NEW_POST;
                event.placeId = plcId;
                event.post.id = post_id;
                event.createdAt = createdAt;
                // Unlike types 301 and 302, no show_map extra is set here.
                intent.setAction("action_location_post").putExtra("data", Parcels.wrap(event));
                break; }
            default:
                Logger.warn("GcmNotificationCenter", "the behavior for " + type + " is undefined.");
                // open nothing
                break;
        }
        // Types with no matching branch, or with the required position missing, still return an
        // intent that only starts TalratoActivity.
        return intent;
    }

}
