/*
 * Holds a showroom's server data, plus local state used by a list UI and by upload tracking. The
 * JSON constructor fills fields with opt* defaults and keeps the source object, which toJSONObject
 * and toString return; the no-arg constructor is used by the parcel reader. local_type tells a
 * real entry from a placeholder row such as an add button or empty hint. equals and hashCode use
 * the pair of srmId and owner id. Posts being uploaded and failed publish tasks are kept in two
 * lists, and queuing a post for upload drops its failed tasks.
 */
package com.talrato.moment.sdk.model.showroom;

import android.text.TextUtils;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.poi.LatestPost;
import com.talrato.moment.service.publish.PublishTask;
import com.talrato.moment.ui.profile.showroom.view.ShowroomItem;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class ShowroomInfo {
  /**
   * Values for local_type; the JSON constructor sets only TYPE_SHOWROOM, the others come from the
   * createAs methods.
   */
  public static final int TYPE_ADD = 0x1001;
  public static final int TYPE_SHOWROOM = 0x1002;
  public static final int TYPE_EMPTY = 0x1099;

  /**
   * Values of the type field: "0" allows rename and delete, and "2" makes getSrmN return a
   * localized name.
   */
  public static final String SHOWROOM_NAME = "0";
  public static final String SHOWROOM_POI = "1";
  public static final String SHOWROOM_TALRATO = "2";

  /**
   * Source JSON, null for instances built with the no-arg constructor, in which case toJSONObject
   * returns null and toString falls back to "srmId/srmN".
   */
  private JSONObject jsonObject;
  public String srmN;

  public String srmId;
  public int order;
  public LatestPost fPst = new LatestPost();
  public String type;
  public String isShow;
  public int count;
  public String gPlcId;
  public long cltAt;
  public User owner = new User();
  public int saveCnt;
  public int cltOrder;
  public boolean isSave;

  public List<LatestPost> cover = Lists.newArrayList();

  public int local_type = TYPE_SHOWROOM;
  public long local_id = 0;
  public boolean local_selected = false;

  /**
   * Upload state is not written by the parcel wrapper, so it is empty after a parcel round trip.
   */
  private int uploadingProgress = 0;
  private ArrayList<Feed> uploadingPosts = new ArrayList<>();
  private ArrayList<PublishTask> failedTasks = new ArrayList<>();

  private ShowroomItem showroomItem;

  public ShowroomInfo() { } // parcel

  public ShowroomInfo(JSONObject json) {
    jsonObject = json;

    srmN = json.optString("srmN");
    srmId = json.optString("srmId");
    order = json.optInt("order");

    fPst = new LatestPost().fromJSONArray(json.optJSONArray("fPst"));
    type = json.optString("type");
    isShow = json.optString("isShow");
    count = json.optInt("count");
    gPlcId = json.optString("gPlcId");
    cltAt = json.optLong("cltAt");
    owner = new User().fromJSONObject(json.optJSONObject("owner"));
    saveCnt = json.optInt("saveCnt");
    cltOrder = json.optInt("cltOrder");

    JSONArray arr = json.optJSONArray("cover");
    // Each cover element is itself a JSON array; when "cover" is absent the loop is skipped and
    // cover stays an empty list.
    for (int i = 0; arr != null && i < arr.length(); i++)
      cover.add(new LatestPost().fromJSONArray(arr.optJSONArray(i)));

    isSave = json.optBoolean("isSave");

    // Local fields are reset so every JSON-built instance is a regular showroom entry.
    local_type = TYPE_SHOWROOM;
    local_id = 0;
    local_selected = false;
  }

  public JSONObject toJSONObject() { return jsonObject; }

  /**
   * Mutates and returns this, giving placeholder rows the fixed ids 9999 and 9998 while entries
   * from JSON keep local_id 0.
   */
  public ShowroomInfo createAsAddButton() {
    local_type = TYPE_ADD; local_id = 9999; local_selected = false;
    return this;
  }

  public ShowroomInfo createAsEmptyHint() {
    local_type = TYPE_EMPTY; local_id = 9998; local_selected = false;
    return this;
  }

  public static ShowroomInfo deflate(JSONObject json) {
    return new ShowroomInfo(json);
  }

  @Override
  public String toString() { return jsonObject != null ? jsonObject.toString() : srmId + "/" + srmN; }

  /**
   * Any value other than "0", null included, counts as shown.
   */
  public boolean isShow() { return !TextUtils.equals("0", isShow); }

  public boolean isOurFramys() { return TextUtils.equals(type, "2"); }
  public boolean isRenameable() { return TextUtils.equals(type, "0"); }
  public boolean isDeletable() { return TextUtils.equals(type, "0"); }
  public boolean isSave() { return isSave; }

  public User getOwner() { return owner; }
  public void setShowroomItem(ShowroomItem item) { showroomItem = item; }
  public ShowroomItem getShowroomItem() { return showroomItem; }

  /**
   * Shares the fPst and owner objects rather than duplicating them; order, cover, isSave, local
   * fields and upload state are left as they were.
   */
  public void copy(ShowroomInfo newInfo) {
    jsonObject = newInfo.jsonObject;
    srmN = newInfo.srmN;
    srmId = newInfo.srmId;
    fPst = newInfo.fPst;
    type = newInfo.type;
    isShow = newInfo.isShow;
    count = newInfo.count;
    gPlcId = newInfo.gPlcId;
    cltAt = newInfo.cltAt;
    owner = newInfo.owner;
    saveCnt = newInfo.saveCnt;
    cltOrder = newInfo.cltOrder;
  }

  public String getSrmId() { return srmId; }

  /**
   * For type "2" a localized string replaces srmN; if loading it fails, srmN is returned.
   */
  public String getSrmN() {
    try {
      if (TextUtils.equals(SHOWROOM_TALRATO, type)) return ApplicationLoader.appContext.getString(R.string.my_framys);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return srmN;
  }

  /**
   * New means collected within the last 24 hours (86,400,000 ms) and later than the collect time
   * stored for this srmId, e.g. cltAt one hour ago with a stored time two hours ago gives true.
   */
  public boolean isNew() {
    long now = new Date().getTime();
    if (now - cltAt >= 1000 * 60 * 60 * 24) return false;
    long last = MiscPrefs.getInstance(ApplicationLoader.appContext).getShowroomCollectTime(srmId);
    return (cltAt > last) ? true : false;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof ShowroomInfo) {
      ShowroomInfo info = (ShowroomInfo) o;
      // Both sides are compared as "srmId:ownerId" strings, so a null srmId compares as "null";
      // hashCode uses the same string and stays consistent.
      return (TextUtils.equals(srmId + ":" + owner.id, info.srmId + ":" + info.owner.id));
    }
    return super.equals(o);
  }

  @Override
  public int hashCode() { return (srmId + ":" + owner.id).hashCode(); }

  public void setUploadingProgress(int progress) {
    uploadingProgress = progress;
  }

  public int getUploadingProgress() { return uploadingProgress; }

  /**
   * Adds the feed at the front unless an equal one is present, then removes its failed tasks;
   * matches are gathered first so failedTasks is not changed while being iterated.
   */
  public void putUploadingPost(Feed feed) {
    boolean exists = false;
    for (Feed post : uploadingPosts) {
      if (post.equals(feed)) {
        exists = true;
      }
    }
    if (!exists) uploadingPosts.add(0, feed);

    ArrayList<PublishTask> targets = new ArrayList<>();
    for (PublishTask task : failedTasks) {
      if (task.feed.equals(feed)) targets.add(task);
    }
    for (PublishTask task : targets) failedTasks.remove(task);
  }

  public ArrayList<Feed> getUploadingPosts() { return uploadingPosts; }

  /**
   * Keeps at most one failed task per feed, with the newest added at the front.
   */
  public void putFailedPost(PublishTask task) {
    boolean exists = false;
    for (PublishTask test : failedTasks) {
      if (test.feed.equals(task.feed)) {
        exists = true;
      }
    }
    if (!exists) failedTasks.add(0, task);
  }

  public ArrayList<PublishTask> getFailedTasks() { return failedTasks; }
}
