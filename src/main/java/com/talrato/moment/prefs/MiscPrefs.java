/*
 * Key-value store for counters, flags, tutorial and hint markers, display settings, showroom
 * collect times and a tagged-user history, kept in a SharedPreferences file named "misc" and
 * reached through a lazily created singleton. Most setters write with apply(); clear2 alone uses
 * commit(). Several keys are built from arguments, such as "tutorial:<tag>" and
 * "srmId-<id>-cltAt", so callers passing the same tag or id share one entry. The tagged-user
 * history is a JSON array of per-user arrays, read and rewritten whole on each call.
 */
package com.talrato.moment.prefs;

import android.content.Context;

import com.talrato.moment.base.prefs.PreferencesWrapper;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.showroom.ShowroomInfo;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("javadoc")
public class MiscPrefs extends PreferencesWrapper {
    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile MiscPrefs instance = null;

    public static MiscPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (MiscPrefs.class) {
                if (instance == null) {
                    // Unlike AppPrefs, the Context is passed on as given, not swapped for the
                    // application context.
                    instance = new MiscPrefs(context);
                }
            }
        }
        return instance;
    }

    /**
     * Package-private, so code in this package can build another instance besides the singleton.
     */
    MiscPrefs(Context context) {
        super(context, "misc");
    }

    public void clear2() {
        // commit() writes synchronously and removes every key in this file, including counters,
        // flags and the tagged-user history.
        this.edit().clear().commit();
    }

    public void setCounter(String name, int count) {
        edit().putInt(name, count).apply();
    }

    public int getCounter(String name) {
        return getInt(name, 0);
    }

    public void incrementCounter(String name, int delta) {
        // Read, add, write: counter 4 with delta 2 becomes 6, and a missing counter starts from 0.
        setCounter(name, getCounter(name) + delta);
    }
    
    public boolean getFlag(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    public void setFlag(String key, boolean flag) {
        // Same effect as storeFlag; after clearFlag removes the key, getFlag returns its
        // defaultValue again.
        edit().putBoolean(key, flag).apply();
    }

    public boolean isFlagSet(String key) {
        return getBoolean(key, false);
    }

    public void clearFlag(String key) {
        edit().remove(key).apply();
    }

    public void storeFlag(String key, boolean flag) {
        edit().putBoolean(key, flag).apply();
    }
    
    public void setABTesting(String option) {
        edit().putString("set_a_b_testing", option).apply();
    }

    public String getABTesting() {
        // Reads "DEFAULT" until an option is stored.
        return getString("set_a_b_testing", "DEFAULT");
    }
    
    public void setGodMode(boolean ended) {
        // god_mode reads false until set, since isFlagSet defaults to false.
        storeFlag("god_mode", ended);
    }

    public boolean isGodMode() {
        return isFlagSet("god_mode");
    }

    public boolean consumeTutorial(String tag) {
        // Returns the stored value, then always stores false: the first call for a tag returns
        // true and every later call false, until markTutorialShown stores true again.
        boolean shown = getBoolean("tutorial" + ":" + tag, true);
        edit().putBoolean("tutorial" + ":" + tag, false).apply();
        return shown;
    }

    public void setMeAvatarController(boolean shown) {
        storeFlag("me_avatar_controller", shown);
    }

    public boolean isMeAvatarController() {
        return isFlagSet("me_avatar_controller");
    }

    public void setEngineeringMode(boolean shown) {
        storeFlag("engineering_mode", shown);
    }

    public boolean isEngineeringMode() {
        return isFlagSet("engineering_mode");
    }
    
    public boolean isTutorialShown(String tag) {
        // Reads the same "tutorial:<tag>" key as consumeTutorial, with the same default of true.
        return getBoolean("tutorial" + ":" + tag, true);
    }

    public void resetTutorial(String tag) {
        // Writes false, the same value consumeTutorial leaves behind.
        edit().putBoolean("tutorial" + ":" + tag, false).apply();
    }

    public void markTutorialShown(String tag) {
        edit().putBoolean("tutorial" + ":" + tag, true).apply();
    }

    public String getTemperatureScale() {
        return getString("temperature_scale", "celsius");
    }

    public void setTemperatureScale(String scale) {
        edit().putString("temperature_scale", scale).apply();
    }

    public String getTimeDisplay() {
        // Defaults to "time_display_24hr" when never set.
        return getString("time_display", "time_display_24hr");
    }

    public void setTimeDisplay(String timeDisplay24HR) {
        edit().putString("time_display", timeDisplay24HR).apply();
    }

    public void setHasSetBizInfo(boolean hasSetBizInfo) {
        edit().putBoolean("has_set_biz_info", hasSetBizInfo).apply();
    }

    public boolean hasSetBizInfo() {
        return getBoolean("has_set_biz_info", false);
    }

    public void setHasClaimPlaceTutorialShown(boolean show) {
        edit().putBoolean("has_claim_place_tutorial_shown", show).apply();
    }

    public boolean hasClaimPlaceTutorialShown() {
        return getBoolean("has_claim_place_tutorial_shown", false);
    }

    public void setHasCollectShowroomHintShown(boolean show) {
        edit().putBoolean("has_collect_showroom_hint_shown", show).apply();
    }

    public boolean hasCollectShowroomHintShown() {
        return getBoolean("has_collect_showroom_hint_shown", false);
    }

    public void setHasBizCoverIntroductionShown(boolean hasBizCoverIntroductionShown) {
        edit().putBoolean("has_biz_cover_introduction_shown", hasBizCoverIntroductionShown).apply();
    }

    public boolean hasBizCoverIntroductionShown() {
        return getBoolean("has_biz_cover_introduction_shown", false);
    }

    public void setHasBizInsightIntroductionShown(boolean hasBizInsightIntroductionShown) {
        edit().putBoolean("has_biz_insight_introduction_shown", hasBizInsightIntroductionShown).apply();
    }

    public void setHasBizIntroductionShown(boolean hasBizIntroductionShown) {
        edit().putBoolean("has_biz_introduction_shown", hasBizIntroductionShown).apply();
    }

    public boolean hasBizIntroductionShown() {
        return getBoolean("has_biz_introduction_shown", false);
    }

    public void setHasBizClaimIntroductionShown(boolean has) {
        edit().putBoolean("has_biz_claim_introduction_shown", has).apply();
    }

    public boolean hasBizClaimIntroductionShown() {
        return getBoolean("has_biz_claim_introduction_shown", false);
    }

    public void setHasBizIntroductionStep25Shown(boolean has) {
        edit().putBoolean("has_biz_introduction_step2.5_shown", has).apply();
    }

    public void setHasBizIntroductionStep3Shown(boolean has) {
        edit().putBoolean("has_biz_introduction_step3_shown", has).apply();
    }

    public void setHasSettingBizIntroductionShown(boolean has) {
        edit().putBoolean("has_setting_biz_introduction_shown", has).apply();
    }

    public boolean hasSettingBizIntroductionShown() {
        return getBoolean("has_setting_biz_introduction_shown", false);
    }
    
    public void setDefaultShowroomName(String name) {
        edit().putString("default_showroom_name", name).apply();
    }

    public String getDefaultShowroomName() {
        // Returns null, not an empty string, when no name was stored.
        return getString("default_showroom_name", null);
    }

    public boolean isCurrencySelector() {
        return getBoolean("currency_selector", false);
    }
    
    public void setCurrencySelector(boolean newVersion) {
        edit().putBoolean("currency_selector", newVersion).apply();
    }

    public void saveShowroomCollectTime(ShowroomInfo info) {
        // The key embeds the showroom id: srmId "42" is stored under "srmId-42-cltAt".
        edit().putLong("srmId-"+info.srmId+"-cltAt", info.cltAt).apply();
    }

    public long getShowroomCollectTime(String srmId) {
        // Returns 0 for a showroom with no stored time.
        return getLong("srmId-"+srmId+"-cltAt", 0L);
    }

    public TimeZone getDefaultTimeZone() {
        // Falls back to the device's current zone ID; TimeZone.getTimeZone maps an unknown ID to
        // GMT.
        return TimeZone.getTimeZone(getString("default_time_zone", TimeZone.getDefault().getID()));
    }

    public void setDefaultTimeZone(TimeZone tz) {
        // Stored by ID, so getDefaultTimeZone rebuilds the zone from that ID.
        edit().putString("default_time_zone", tz.getID()).apply();
    }
    
    public int getAppResumeCount() {
        return getInt("app_resume_count", 0);
    }

    public void setAppResumeCount(int count) {
        edit().putInt("app_resume_count", count).apply();
    }
    
    public boolean isAvatarFeatureHighlighted() {
        // The three highlight keys default to true, so each feature stays highlighted until its
        // setter stores false.
        return getBoolean("highlight_feature:avatar", true);
    }

    public void setAvatarFeatureHighlighted(boolean selector) {
        edit().putBoolean("highlight_feature:avatar", selector).apply();
    }

    public boolean isStoreFeatureHighlighted() {
        return getBoolean("highlight_feature:store", true);
    }

    public void setStoreFeatureHighlighted(boolean highlit) {
        edit().putBoolean("highlight_feature:store", highlit).apply();
    }

    public boolean isInsightFeatureHighlighted() {
        return getBoolean("highlight_feature:insight", true);
    }

    public void setInsightFeatureHighlighted(boolean highlit) {
        edit().putBoolean("highlight_feature:insight", highlit).apply();
    }

    public boolean isAllWardrobeItemsVisible() {
        return getBoolean("all_wardrobe_items_visible", false);
    }

    public void setAllWardrobeItemsVisible(boolean visible) {
        edit().putBoolean("all_wardrobe_items_visible", visible).apply();
    }

    public List<User> getTaggedUsersHistory() {
        return getTaggedUsersExcluding(null);
    }

    /**
     * Get a list of tagged users excluding a given tagged user. Read it from cache.
     * @param excludeTaggedUser tagged user to exclude.
     * @return a list of tagged users.
     */
    public List<User> getTaggedUsersExcluding(User excludeTaggedUser) {
        // Starts empty; entries are added only when a history string is stored.
        @SuppressWarnings("deprecation")
        List<User> taggedUsers = Lists.newArrayList();
        String jsonStr = getString("tagged_users_history_array", null);
        if (jsonStr != null) {
            try {
                JSONArray jsonArray = new JSONArray(jsonStr);
                for (int index = 0; index < jsonArray.length(); ++index) {
                    // Each stored element is itself a JSON array, rebuilt by User.deflate; on a
                    // JSONException the users parsed before the error are kept.
                    taggedUsers.add(User.deflate(jsonArray.getJSONArray(index)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        int atIndex = -1;
        // indexOf returns the first entry equal to excludeTaggedUser, so at most one entry is
        // removed.
        for (User taggedUser : taggedUsers) {
            if (taggedUser.equals(excludeTaggedUser))
                atIndex = taggedUsers.indexOf(taggedUser);
        }
        if (atIndex != -1)
            taggedUsers.remove(atIndex);
        return taggedUsers;
    }

    /**
     * Add a tagged user to cache.
     * @param newTaggedUser tagged user to add.
     */
    public void addTaggedUser(User newTaggedUser) {
        // Read the whole history, edit it in memory, then write it all back below.
        List<User> taggedUsers = getTaggedUsersHistory();

        int atIndex = -1;
        // Dropping an existing equal entry moves that user to the front instead of listing it
        // twice.
        for (User taggedUser : taggedUsers) {
            if (taggedUser.equals(newTaggedUser))
                atIndex = taggedUsers.indexOf(taggedUser);
        }
        if (atIndex != -1)
            taggedUsers.remove(atIndex);

        // Keeps at most 15 users, newest first: with 15 stored and a new user, the last one is
        // dropped before inserting at index 0; if the user was already present, its removal made
        // room.
        if (taggedUsers.size() >= 15)
            taggedUsers.remove(taggedUsers.size() - 1);
        taggedUsers.add(0, newTaggedUser);

        JSONArray jsonArray = new JSONArray();
        for (int index = 0; index < taggedUsers.size(); ++index) {
            // One array per user, matching what getTaggedUsersExcluding parses on the next read.
            jsonArray.put(taggedUsers.get(index).toJSONArray());
        }
        edit().putString("tagged_users_history_array", jsonArray.toString()).apply();
    }
}
