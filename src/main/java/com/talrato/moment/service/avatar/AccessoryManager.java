/*
 * Keeps the avatar wardrobe for the current user: a catalogue of accessories read from a local
 * SQLCipher database into a category-keyed multimap, plus in-memory sets of worn, received and
 * installed item ids. initialize() loads the catalogue from the database on a background task,
 * then requests the accessory-config JSON and the animation-mapping JSON; DataParser subclasses
 * turn those downloads into database rows, and the config one reloads the map and serves any
 * callback parked by whenLoaded. Accessory and animation zips are fetched on demand and unzipped
 * into the avatar directory. A fetch is skipped when the item is built in or a recorded
 * last-modified time is on file. Worn ids come back from the bridge callbacks and the server and
 * are announced as local broadcasts.
 */
package com.talrato.moment.service.avatar;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.Pair;

import com.talrato.moment.base.Countdown;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.WeakTargetTask;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Objects;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.prefs.AppPrefs;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.SettingsManager;
import com.talrato.moment.sdk.api.AvatarApi;
import com.talrato.moment.service.download.CacheControl;
import com.talrato.moment.service.download.DownloadManager;
import com.talrato.moment.service.download.DownloadRequest;
import com.talrato.moment.service.download.GcsUploader;
import com.talrato.moment.service.download.TransferListener;
import com.talrato.moment.unity.applinks.UnityBridge;
import com.talrato.moment.unity.applinks.model.ExportRequest;
import com.talrato.moment.util.AssetUtils;
import com.talrato.moment.util.FileUnzipper;
import com.talrato.moment.util.HashUtils;
import com.talrato.moment.util.NetworkUtils;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Maps;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class AccessoryManager {
  private static final String TAG = "";

  /**
   * Category to accessories, rebuilt from the database by loadAccessories; each category's list
   * keeps the insertion order, which is the display_order of the query.
   */
  final ListMultimap<String, Accessory> accessoryMap = LinkedListMultimap.create();
  private final Set<String> wearingIds = Sets.newHashSet(); // 착용 아이템 아이디
  private final Set<String> receivedIds = Sets.newHashSet(); // 받은 아이템 아이디들.
  /**
   * Ids found current or freshly unzipped in this process, so repeat requests answer 1 at once
   * without touching the database or network; emptied by reset.
   */
  private final Set<String> installedIds = Sets.newHashSet();
  /**
   * Animation ids found current or unzipped in this process; downloadAnimation answers true at
   * once for these.
   */
  private final Set<String> installedAnimations = Sets.newHashSet();
  /**
   * One consumer per zip path while a download is in flight; later callers are chained into it,
   * and the entry is removed and called once when the transfer ends.
   */
  private final Map<String, ValueConsumer<Integer>> downloadCallbacks = Maps.newConcurrentMap(); // callbacks waiting on each accessory zip being downloaded
  private final Context context;
  private final AvatarDatabaseHelper dbHelper;
  /**
   * Holds at most one waiting callback: a second whenLoaded call made while the map is empty
   * replaces the first.
   */
  private ValueConsumer<ListMultimap<String, Accessory>> pendingLoadCallback;

  /**
   * Bundled in assets as avatar/<id>.zip and unzipped by copyResources; checkAnimationModified
   * treats these as always installed and never downloads them.
   */
  public final static List<String> DEFAULT_ANIMATIONS = Arrays.asList("anim_00044", "anim_00045", "anim_00046", "anim_00091", "anim_00040", "anim_00092", "anim_00100");
  /**
   * Bundled like the default animations, treated as installed by checkAccessoryModified, and used
   * to seed the wear history on its first read.
   */
  public final static List<String> DEFAULT_ACCESSORIES = Arrays.asList("shair_style00014_a_04_s1", "shorts_style00012_a_02_s1");

  /**
   * volatile so the double-checked locking in getInstance never hands out a partly built instance.
   */
  private static volatile AccessoryManager instance;
  private String currentId;

  private AccessoryManager(Context context) {
    this.context = context;
    this.dbHelper = new AvatarDatabaseHelper(context);
  }

  /**
   * Double-checked locking: only the first call builds the instance, and it keeps the application
   * context so an Activity passed in is not held; later calls ignore the argument.
   */
  public static AccessoryManager getInstance(@Nonnull Context context) {
    if (instance == null) {
      synchronized (AccessoryManager.class) {
        if (instance == null) {
          instance = new AccessoryManager(context.getApplicationContext());
        }
      }
    }
    return instance;
  }

  public Context getContext() {
    return context;
  }

  /**
   * Unzips each bundled zip into the avatar directory, passing overwrite through to FileUnzipper.
   */
  public void copyResources(boolean overwrite) {
    Logger.warn(TAG, "copyResources... " + overwrite);

    // One try wraps both loops, so the first failing asset stops every remaining copy and is only
    // printed.
    try {
      for (String res: DEFAULT_ANIMATIONS) {
        FileUnzipper.unzipStream(context.getAssets().open(String.format(Locale.ENGLISH, "avatar/%s.zip", res)), FileUtils.getAvatarDir(), overwrite, null);
      }

      for (String res: DEFAULT_ACCESSORIES) {
        FileUnzipper.unzipStream(context.getAssets().open(String.format(Locale.ENGLISH, "avatar/%s.zip", res)), FileUtils.getAvatarDir(), overwrite, null);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @SuppressLint("StaticFieldLeak")
  public void initialize() {
    Logger.warn(TAG, "initialize...");

    // The task body runs in the background: loadAccessories first so whenLoaded can be answered
    // from the existing database, then the two downloads whose importers refresh it.
    new WeakTargetTask<Void, Void, Void, Context>(context) {
      @Override protected Void runOnTarget(Context target, Void... voids) {
        loadAccessories();

        downloadAccessoryConfig();
        downloadAnimationMapping();
        return null;
      }
    }.execute();

    // Registered right away on the calling thread, without waiting for the background task.
    LocalBroadcasts.register(context, receiver, "com.talrato.moment.ApiReady", "com.talrato.moment.GiftRewardsReceived");
  }

  /**
   * Clears the worn, received and installed sets and the database, but accessoryMap, currentId and
   * in-flight callbacks are left as they are.
   */
  public void reset() {
    LocalBroadcasts.unregister(context, receiver);

    wearingIds.clear();
    receivedIds.clear();
    installedAnimations.clear();
    installedIds.clear();

    // Deletes the face image and the cached copies of downloaded JSON so the next download writes
    // fresh files.
    FileUtils.deleteFiles(
            getFaceFile(),
            resolveLocalFile(String.format("", getResourceDir(), "")),
            resolveLocalFile(String.format("%s/anim/mapping.json", getResourceDir()))
    );

    // 디비 삭제
    dbHelper.clearAllData();
  }

  /**
   * Reports through callback whether the face and every worn accessory are available locally,
   * fetching what is missing; the bundled defaults are first unzipped without overwriting.
   */
  public void checkNecessaryFiles(ValueConsumer<Boolean> callback) {
    copyResources(false);

    // Shared by the face listener and every accessory callback; any one of them setting it makes
    // the final result false.
    AtomicBoolean aborted = new AtomicBoolean();

    // The countdown starts at one for the face plus one per worn id, e.g. two worn items give 3,
    // and its callback fires when all have counted down.
    File face = getFaceFile();

    // 얼굴 파일 다운로드 완료 > 착용중 파일 카운트
    Countdown countdown = new Countdown(1 + wearingIds.size()).setCallback(() -> {
      // Runs on whichever callback counts down last, so it may be on a download thread.
      Logger.debug(TAG, "> checkNecessaryFiles completed. aborted: " + aborted.get());
      callback.accept(!aborted.get());
    });

    Logger.debug(TAG, "checkNecessaryFiles { face: " + face + " (" + face.exists() + "), wearing: " + wearingIds + " }");

    // A face already on disk counts as done; otherwise it is fetched from the same remote path
    // uploadFace writes to.
    if (!face.exists()) {
      String faceUrl  = getFaceRemotePath();

      DownloadManager.getInstance(context).downloadWithKey("photo", "", faceUrl, face, new TransferListener<DownloadRequest>() {
        @Override
        public void onSuccess(DownloadRequest request) {
          Logger.debug(TAG, "download face: completed");
          countdown.countDown();
        }

        @Override
        public void onFailure(DownloadRequest request, int errorCode) {
          super.onFailure(request, errorCode);

          // Only error code -100 aborts the check; any other failure falls back to the bundled
          // default face, which still counts as available.
          if (errorCode == -100) {
            // abort
            Logger.warn(TAG, "Failed downloading face from " + faceUrl + ". reason: " + errorCode);
            aborted.set(true);
          } else {
            // copy default face
            AssetUtils.copyAsset(context, "avatar/default_face.jpg", face, false);
          }
          // Counts down on both branches so the check always finishes.
          countdown.countDown();
        }
      });
    } else {
      Logger.debug(TAG, "Face exists");
      countdown.countDown();
    }

    // findAccessoryById never returns null, so this list holds one entry per worn id and matches
    // the countdown size.
    for (Accessory accessory: findAccessories(wearingIds)) {
      downloadAccessory(accessory, integer -> onAccessoryChecked(accessory, aborted, countdown, integer));
    }
  }

  /**
   * Maps a downloadAccessory result code: -1 comes from a failed transfer and also clears all worn
   * ids, 0 from no network or an unzip error, 1 from an installed item; only 1 leaves aborted
   * unchanged.
   */
  private void onAccessoryChecked(Accessory accessory, AtomicBoolean aborted, Countdown countdown, Integer integer) {
    switch (integer) {
      case -1:
        Logger.warn(TAG, " - Accessory not found: " + accessory);
        wearingIds.clear();
        aborted.set(true);
        break;
      case 0:
        Logger.warn(TAG, " - Failed downloading accessory: " + accessory);
        aborted.set(true);
        break;
      default:
        Logger.verbose(TAG, " - Accessory found: " + accessory);
        break;
    }
    // Counts down for every result code so the countdown still reaches zero when items fail.
    countdown.countDown();
  }

  public void sendFile(File file) {
    UnityBridge.setFaceTexture(file.getPath());
  }

  /**
   * Queues the upload to the user's remote face path, then copies the image to the local face file
   * so checkNecessaryFiles finds it without downloading.
   */
  public void uploadFace(File image) {
    try {
      GcsUploader.getInstance(context).enqueue("", getFaceRemotePath(), image, CacheControl.NO_CACHE, null);

      Files.copy(image, getFaceFile());
    } catch (IOException e) {
      // If the copy throws, the exception is only printed; the upload was already queued.
      e.printStackTrace();
    }
  }

  public File getFaceFile() {
    // Named by the current user id, so each signed-in user has a separate local face file.
    return FileUtils.getImageFile(AccountStore.getCurrentUserId() + ".jpg");
  }

  /**
   * Example: user id 42 gives "face/42/42_f.jpg"; the same path is used for upload and download.
   */
  private String getFaceRemotePath() {
    String userId = AccountStore.getCurrentUserId();
    return String.format("face/%s/%s_f.jpg", userId, userId);
  }

  public void attachAccessory(Accessory accessory) {
    // The bridge answers with the full list of worn ids, which setWearing stores and broadcasts.
    UnityBridge.setAvatarAccessory(accessory.id, this::setWearing);
  }

  public void detachAccessory(Accessory accessory) {
    UnityBridge.unsetAvatarAccessory(accessory.id, this::setWearing);
  }

  /**
   * Keeps a most-recent-first list of used items, capped at 24. Example: [a, b, c] with b added
   * becomes [b, a, c]; a new id pushing the list to 25 drops the last entry.
   */
  public void addToHistory(final String itemId) {
    List<String> history = getHistory();

    // remove
    for (Iterator<String> iter = history.iterator(); iter.hasNext();) {
      // Only the first match is removed, which is enough because this method never stores an id
      // twice.
      String id = iter.next();
      if  (id.equals(itemId)) {
        iter.remove();
        break;
      }
    }

    // add
    history.add(0, itemId);

    // check too many
    if (history.size() > 24) {
      // One insertion can add at most one entry, so dropping one keeps the list at 24 or fewer.
      history.remove(history.size() - 1);
    }

    MiscPrefs.getInstance(context).edit().putString("accessory_history", Joiner.on(",").join(history)).apply();
  }

  public List<String> getHistory() {
    MiscPrefs prefs = MiscPrefs.getInstance(context);

    // init history
    if (!prefs.contains("accessory_history")) {
      // Seeds the history with the default accessories the first time it is read.
      prefs.edit().putString("accessory_history", Joiner.on(",").join(DEFAULT_ACCESSORIES)).apply();
    }

    String accessoryHistory = prefs.getString("accessory_history", "");
    // Returns a new mutable list each call; an empty stored string splits into a single empty id.
    return Lists.newArrayList(Splitter.on(",").splitToList(accessoryHistory));
  }

  public String getCurrentId() {
    return currentId;
  }

  public void setCurrentId(String itemId) {
    this.currentId = itemId;
  }

  public void selectAccessory(String itemId) {
    setCurrentId(itemId);
    // The chosen item id is also what the bridge receives as the skin colour.
    UnityBridge.setSkinColor(itemId);
  }

  private void setWearing(List<String> wearingIds) {
    setWearingAccessories(wearingIds, true);
  }

  /**
   * Replaces the worn set with ids; duplicates collapse and order is lost because the set is a
   * HashSet.
   */
  public void setWearingAccessories(List<String> ids, boolean notify) {
    Logger.debug(TAG, "setWearingAccessories { id: " + ids + ", broadcast: " + notify + " }");

    wearingIds.clear();
    wearingIds.addAll(ids);

    if (notify) {
      // Sends a copy of the worn ids under "data", so receivers never share the live set.
      LocalBroadcasts.sendLocal(context, new Intent("ev_acc_wearing_updated").putStringArrayListExtra("data", Lists.newArrayList(wearingIds)));
    }
  }

  public Collection<String> getWearingAccessories() {
    // Returns a copy so callers cannot change the worn set.
    return Lists.newArrayList(wearingIds);
  }

  public Collection<String> getReceivedIds() {
    return Lists.newArrayList(receivedIds);
  }

  public void addReceivedIds(List<String> ids) {
    receivedIds.addAll(ids);
  }

  /**
   * Empties the map, then queries each category listed in accessory_category and appends its rows;
   * called at start-up and again after a new config is imported.
   */
  private void loadAccessories() {
    accessoryMap.clear();

    SQLiteDatabase db = dbHelper.openReadableDatabase();
    try (Cursor cursor = db.rawQuery("SELECT category FROM accessory_category", null)) {
      Stream.fromCursor(cursor).map(AccessoryManager::readCategory).forEach(category -> loadCategory(db, category));
    }
    Logger.debug(TAG, "loadAccessories: " + Stream.fromIterable(accessoryMap.keySet()).map(this::describeCategory).collect(Collectors.toList()));
  }

  private static String readCategory(Cursor c) {
    return c.getString(0);
  }

  private void loadCategory(SQLiteDatabase db, String category) {
    queryCategoryAccessories(db, category);
  }

  private String describeCategory(String category) {
    return String.format(Locale.ENGLISH, "\n%s: %d items", category, accessoryMap.get(category).size());
  }

  private void queryCategoryAccessories(SQLiteDatabase db, String category) {
    boolean showAll = MiscPrefs.getInstance(getContext()).isAllWardrobeItemsVisible();
    // With the wardrobe pref on, every row of the category is loaded; otherwise only rows whose
    // state is "1". Rows come back in display_order.
    try (Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE %s ORDER BY display_order", "accessories", showAll ? "category=?" : "category=? AND state=?"), showAll ? new String[] {category} : new String[] {category, "1"})) {
      Stream.fromCursor(cursor).map(c -> readAccessory(category, c)).forEach(this::putAccessory);
    }
  }

  /**
   * Reads columns by name; any non-zero is_new becomes true.
   */
  private static Accessory readAccessory(String category, Cursor c) {
    return new Accessory(c.getString(c.getColumnIndex("")),
            category,
            c.getInt(c.getColumnIndex("state")),
            c.getInt(c.getColumnIndex("price")),
            c.getInt(c.getColumnIndex("is_new")) != 0,
            c.getString(c.getColumnIndex("version")),
            c.getInt(c.getColumnIndex("display_order")));
  }

  private void putAccessory(Accessory accessory) {
    accessoryMap.put(accessory.category, accessory);
  }

  public List<Accessory> findAccessories(Collection<String> itemIds) {
    // Keeps the input order; the null filter never removes anything because findAccessoryById
    // always returns an object.
    return Stream.fromIterable(itemIds)
            .map(this::findAccessoryById)
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
  }

  /**
   * Linear scan over every category; an unknown id is logged and answered with a bare Accessory
   * carrying only that id.
   */
  public Accessory findAccessoryById(String id) {
    for (Accessory accessory: accessoryMap.values()) {
      if (accessory.id.equals(id)) return accessory;
    }

    Logger.warn(TAG, "cannot find corresponding accessory: " + id);
    return new Accessory(id);
  }

  public void fetchWearing() {
    // The server pair gives the worn ids, which are stored and broadcast, and the current item id.
    AvatarApi.getAvatar().then(new ResponseHandler<Pair<List<String>, String>>() {
      @Override public void onResult(Pair<List<String>, String> pair) {
        setWearing(pair.first);
        // A null or empty id becomes "0".
        setCurrentId(TextUtils.isEmpty(pair.second) ? "0" : pair.second);
      }
    });
  }

  /**
   * Replaces the received set with the server list, then passes the same list on through complete
   * to whoever chains on the returned handler.
   */
  public ResponseHandler<List<String>> fetchReceived() {
    return AvatarApi.getAvatarFitList().then(new ResponseHandler<List<String>>() {
      @Override public void onResult(List<String> accessoryIds) {
        receivedIds.clear();
        receivedIds.addAll(accessoryIds);

        complete(accessoryIds);
      }
    });
  }

  /**
   * Answers at once when the catalogue is loaded; otherwise parks the callback until the config
   * importer's onParsed, which then passes the map even if it is still empty.
   */
  public void whenLoaded(ValueConsumer<ListMultimap<String, Accessory>> callback) {
    if (accessoryMap.isEmpty()) {
      pendingLoadCallback = callback;
    } else {
      callback.accept(accessoryMap);
    }
  }

  public void setNew(String accessoryId, boolean isNew) {
    // The flag lives in the misc prefs under the accessory id with a ":new" suffix; it defaults to
    // false when never set.
    MiscPrefs.getInstance(context).edit().putBoolean("" + accessoryId + ":new", isNew).apply();
  }

  public boolean isNew(String accessoryId) {
    return MiscPrefs.getInstance(context).getBoolean("" + accessoryId + ":new", false);
  }

  public boolean hasNew() {
    for (String id: accessoryMap.keys()) {
      if (isNew(id)) return true;
    }
    return false;
  }

  /**
   * Base listener for JSON downloads: on a fresh body it opens the local file and runs onBegin,
   * parse and onParsed in that order on the writable database.
   */
  public abstract static class DataParser extends TransferListener<DownloadRequest> {
    final AccessoryManager manager;

    DataParser(AccessoryManager manager) {
      this.manager = manager;
    }

    abstract void parse(JsonReader reader, SQLiteDatabase db) throws IOException;

    @Override
    public void onSuccess(DownloadRequest request) {
      Logger.debug(TAG, "DataParser: downloaded (" + request.responseCode + "): " + request.name + " >> " + request.localFile);

      // 304: not modified
      if (request.responseCode == 304) {
        Logger.warn(TAG, "DataParser: " + request.name + " downloaded already.");
        return;
      }

      // Both the stream and reader are closed by try-with-resources; any exception from the hooks
      // is printed and the remaining steps are skipped, onParsed included.
      try (FileInputStream stream = new FileInputStream(request.localFile);
           JsonReader reader = new JsonReader(new InputStreamReader(stream))) {
        onBegin(manager.dbHelper.openWritableDatabase());
        parse(reader, manager.dbHelper.openWritableDatabase());
        onParsed();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    /**
     * No-op by default; subclasses can prepare the database here before parse runs.
     */
    void onBegin(SQLiteDatabase db) {
      // override
    }

    void onParsed() {
      // override
    }
  }

// MARK: Accessory Type JSON
  private void downloadAccessoryConfig() {
    // The catalogue JSON under the current resource folder, cached in a file named from the path's
    // hash.
    String path = String.format("", getResourceDir(), "");
    DownloadManager.getInstance(context).downloadWithKey("text", "", path, resolveLocalFile(path), new AccessoryImporter(this) {
      @Override void onParsed() {
        // Reloads the map from the rows just imported before any parked callback sees it.
        loadAccessories();

        // Cleared after use so a parked callback is served only once.
        if (pendingLoadCallback != null) {
          pendingLoadCallback.accept(accessoryMap);
          pendingLoadCallback = null;
        }
      }
    });
  }

// MARK: Animation Mapping
  private void downloadAnimationMapping() {
    // Example: production gives "res/anim/mapping.json", stage gives
    // "res_stage/anim/mapping.json".
    String path = String.format("%s/anim/mapping.json", getResourceDir());
    DownloadManager.getInstance(context).downloadWithKey("text", "", path, resolveLocalFile(path), new AnimMappingImporter(this));
  }

  /**
   * Looks up animation ids by p_type first, then by a_type only if that found nothing, then the
   * rows with a_type "no_type". Example: pType "Sit" with no rows and aType "HAT" with two rows
   * returns those two. Both types are lowercased.
   */
  public List<String> queryAnimations(String aType, String pType) {
    List<String> anims = Lists.newArrayList();

    SQLiteDatabase db = dbHelper.openReadableDatabase();

    if (!TextUtils.isEmpty(pType) && anims.isEmpty()) {
      try (Cursor cursor = db.rawQuery("SELECT anim_id FROM anim_mappings WHERE p_type=?", new String[] {pType.toLowerCase()})) {
        anims.addAll(Stream.fromCursor(cursor).map(AccessoryManager::readAnimIdByPType).collect(Collectors.toList()));
        Logger.verbose(TAG, " > queryAnimations: pType=" + pType + " > (" + anims.size() + " items) " + anims);
      }
    }

    if (!TextUtils.isEmpty(aType) && anims.isEmpty()) {
      try (Cursor cursor = db.rawQuery("SELECT anim_id FROM anim_mappings WHERE a_type=?", new String[] {aType.toLowerCase()})) {
        anims.addAll(Stream.fromCursor(cursor).map(AccessoryManager::readAnimIdByAType).collect(Collectors.toList()));
        Logger.verbose(TAG, " > queryAnimations: aType=" + aType + " > (" + anims.size() + " items) " + anims);
      }
    }

    // 그래도 없음, no_type으로
    if (anims.isEmpty()) {
      // Final fallback; the result can still be empty when no no_type rows exist.
      try (Cursor cursor = db.rawQuery("SELECT anim_id FROM anim_mappings WHERE a_type=?", new String[]{"no_type"})) {
        anims.addAll(Stream.fromCursor(cursor).map(AccessoryManager::readDefaultAnimId).collect(Collectors.toList()));
        Logger.verbose(TAG, " > queryAnimations: aType=no_type > (" + anims.size() + " items) " + anims);
      }
    }

    Logger.debug(TAG, "queryAnimations: aType [" + aType + "], pType [" + pType + "] >> (" + anims.size() + " items) " + anims);
    return anims;
  }

  private static String readAnimIdByPType(Cursor c) { return c.getString(0); }
  private static String readAnimIdByAType(Cursor c) { return c.getString(0); }
  private static String readDefaultAnimId(Cursor c) { return c.getString(0); }

  private void recordAccessoryModified(String itemId, long lastModifiedMs) {
    // INSERT OR REPLACE keeps a single row per id, holding the local zip's file modification time.
    dbHelper.openWritableDatabase().execSQL("INSERT OR REPLACE INTO dl_accessories(id, last_modified) VALUES(?,?)", new Object[] {itemId, lastModifiedMs});
  }

  private void recordAnimationModified(String itemId, long lastModifiedMs) {
    dbHelper.openWritableDatabase().execSQL("INSERT OR REPLACE INTO dl_animations(id, last_modified) VALUES(?,?)", new Object[] {itemId, lastModifiedMs});
  }

  public int downloadBinary(String id) {
    // Reads the download manager's progress for the accessory zip path, the same path
    // downloadAccessory requests.
    return DownloadManager.getInstance(context).getProgressFor("binary", "", buildZipPath("", id));
  }

  /**
   * Calls back with true when the zip must be fetched. Default accessories and ids already on
   * record answer false; unknown ids answer true.
   */
  private void checkAccessoryModified(Accessory accessory, ValueConsumer<Boolean> modifiedCallback) {
    // 기본 아이템은 체크 생략. 무조건 설치된 걸로 침.
    if (DEFAULT_ACCESSORIES.contains(accessory.id)) {
      modifiedCallback.accept(false);
      return;
    }

    SQLiteDatabase db = dbHelper.openReadableDatabase();
    try (Cursor cursor = db.rawQuery("SELECT * FROM dl_accessories WHERE id=?", new Object[] {accessory.id})) {
      // For a recorded id, false is reported first so the local copy is used at once, and the
      // server check runs afterwards.
      if (cursor.moveToNext()) {
        modifiedCallback.accept(false);

        long lastModifiedMs = cursor.getLong(cursor.getColumnIndex("last_modified"));
        String binZip = buildZipPath("", accessory.id);
        DownloadManager.getInstance(context).checkModified("", binZip, lastModifiedMs, modified -> onAccessoryUpdateChecked(accessory, binZip, modified));
      } else {
        modifiedCallback.accept(true);
      }
    }
  }

  // The copy on hand is already in use; an update on the server is fetched for its next load.
  private void onAccessoryUpdateChecked(Accessory accessory, String binZip, Boolean modified) {
    if (modified) downloadAccessoryBinary(accessory, binZip, AccessoryManager::ignoreResult);
  }

  private static void ignoreResult(Integer result) { }

  /**
   * Reports 1 when the accessory is installed, 0 when there is no network or the zip fails to
   * unzip, and -1 when the transfer fails.
   */
  public void downloadAccessory(Accessory accessory, ValueConsumer<Integer> errorCallback) {
    if (installedIds.contains(accessory.id)) {
      errorCallback.accept(1);
      return;
    }

    // computeIfPresent swaps in a consumer that runs the one already waiting and then this one,
    // and returns null when nothing is waiting, which falls through to the modified check.
    // Example: A starts, B and C arrive, and the result reaches A, B, C in that order.
    String binZip = buildZipPath("", accessory.id);

    // already being downloaded: called back with its result after the earlier callers
    if (downloadCallbacks.computeIfPresent(binZip, (zip, waiting) -> result -> { waiting.accept(result); errorCallback.accept(result); }) != null) {
      return;
    }

    checkAccessoryModified(accessory, modified -> onAccessoryModifiedChecked(accessory, errorCallback, binZip, modified));
  }

  /**
   * Not modified means the local files stand, so the id is marked installed; a needed download
   * without network answers 0.
   */
  private void onAccessoryModifiedChecked(Accessory accessory, ValueConsumer errorCallback, String binZip, Boolean modified) {
    if (!modified) {
      installedIds.add(accessory.id);
      errorCallback.accept(1);
    } else {
      if (NetworkUtils.isNetworkAvailable(context)) {
        downloadAccessoryBinary(accessory, binZip, errorCallback);
      } else {
        errorCallback.accept(0);
      }
    }
  }

  private void downloadAccessoryBinary(Accessory accessory, String binZip, ValueConsumer<Integer> errorCallback) {
    // Registered before the transfer starts so later callers for the same zip chain onto it
    // instead of starting another.
    downloadCallbacks.put(binZip, errorCallback);
    DownloadManager.getInstance(context).downloadWithKey("binary", "", binZip, resolveLocalFile(binZip), new TransferListener<DownloadRequest>() {
      @Override
      public void onSuccess(DownloadRequest request) {
        try {
          FileUnzipper.unzip(request.localFile, FileUtils.getAvatarDir());

          // The recorded time is later compared by checkModified to decide whether the server copy
          // is newer.
          recordAccessoryModified(accessory.id, request.localFile.lastModified());

          installedIds.add(accessory.id);

          // Removed before calling, so a request made from inside the callback starts fresh rather
          // than chaining onto a finished entry.
          downloadCallbacks.remove(binZip).accept(1);
        } catch (IOException e) {
          e.printStackTrace();
          downloadCallbacks.remove(binZip).accept(0);
        }
      }

      @Override
      public void onFailure(DownloadRequest request, int errorCode) {
        super.onFailure(request, errorCode);

        // Any transfer failure reports -1 to the whole chain.
        downloadCallbacks.remove(binZip).accept(-1);
      }

      @Override
      public void onProgress(DownloadRequest request, int progress) {
        // Progress is broadcast with the accessory's category and id so the matching wardrobe cell
        // can update.
        LocalBroadcasts.sendLocal(context, new Intent("ev_acc_download_progress")
                .putExtra("category", accessory.category).putExtra("data", accessory.id).putExtra("progress", progress));
      }
    });
  }

  /**
   * Calls back true when the animation is usable locally and false when it cannot be fetched or
   * unzipped.
   */
  public void downloadAnimation(String id, ValueConsumer<Boolean> errorCallback) {
    Logger.debug(TAG, "downloadAnimation: " + id);

    if (installedAnimations.contains(id)) {
      errorCallback.accept(true);
      return;
    }

    String animBinZip = buildZipPath("anim", id);

    // already being downloaded
    if (DownloadManager.getInstance(context).hasRequest("binary", animBinZip)) {
      return;
    }

    checkAnimationModified(id, modified -> onAnimationChecked(id, errorCallback, animBinZip, modified));
  }

  /**
   * Not modified marks the animation installed; a needed download without network answers false.
   */
  private void onAnimationChecked(String id, ValueConsumer errorCallback, String animBinZip, Boolean modified) {
    if (!modified) {
      installedAnimations.add(id);
      errorCallback.accept(true);
    } else {
      if (NetworkUtils.isNetworkAvailable(context)) {
        downloadAnimationBinary(id, animBinZip, errorCallback);
      } else {
        errorCallback.accept(false);
      }
    }
  }

  /**
   * Default animations answer false; unknown ids answer true; a recorded id waits for the server
   * comparison, whose answer is passed on directly.
   */
  private void checkAnimationModified(String id, ValueConsumer<Boolean> modifiedCallback) {
    if (DEFAULT_ANIMATIONS.contains(id)) {
      Logger.warn(TAG, id + " is default animation. skip downloading.");
      modifiedCallback.accept(false);
      return;
    }

    SQLiteDatabase db = dbHelper.openReadableDatabase();
    try (Cursor cursor = db.rawQuery("SELECT * FROM dl_animations WHERE id=?", new Object[] {id})) {
      if (cursor.moveToNext()) {
        long lastModifiedMs = cursor.getLong(cursor.getColumnIndex("last_modified"));
        String animBinZip = buildZipPath("anim", id);
        DownloadManager.getInstance(context).checkModified("", animBinZip, lastModifiedMs, modifiedCallback);
      } else {
        modifiedCallback.accept(true);
      }
    }
  }

  private void downloadAnimationBinary(String id, String binZip, ValueConsumer<Boolean> errorCallback) {
    // Unzips into the avatar directory, records the file time, marks the animation installed and
    // answers true; an unzip error or a failed transfer answers false.
    DownloadManager.getInstance(context).downloadWithKey("binary", "", binZip, resolveLocalFile(binZip), new TransferListener<DownloadRequest>() {
      @Override
      public void onSuccess(DownloadRequest request) {
        try {
          FileUnzipper.unzip(request.localFile, FileUtils.getAvatarDir());

          recordAnimationModified(id, request.localFile.lastModified());
          installedAnimations.add(id);

          errorCallback.accept(true);
        } catch (IOException e) {
          e.printStackTrace();
          errorCallback.accept(false);
        }
      }

      @Override
      public void onFailure(DownloadRequest request, int errorCode) {
        super.onFailure(request, errorCode);
        errorCallback.accept(false);
      }
    });
  }

// MARK: Utils
  private String buildZipPath(String category, String id) {
    // Example: production, category "anim", id "anim_00050" gives
    // "res/anim/android/anim_00050.zip".
    return String.format("%s/%s/android/%s.zip", getResourceDir(), category, id);
  }

  public String resolveUrl(String path) {
    return SettingsManager.CdnSection.buildUrl("", String.format("", getResourceDir(), "", path));
  }

  private File resolveLocalFile(String path) {
    // The cache file name is the hash of the remote path, so one path always maps to the same
    // local file and reset can find it again.
    return FileUtils.getCacheFile(context, HashUtils.hash(path));
  }

  private String getResourceDir() {
    // The AppPrefs flag picks the production or stage folder; every remote path and cache name is
    // built from it.
    return AppPrefs.getInstance(context).isAvatarResProduction() ? "res" : "res_stage";
  }

  /**
   * Bundles an export request with whether to upload and the callback that receives its
   * UploadResult.
   */
  static class ExportTask {
    final ExportRequest accessory;
    final boolean upload;
    final ValueConsumer<UploadResult> callback;

    ExportTask(ExportRequest accessory, boolean upload, ValueConsumer<UploadResult> callback) {
      this.accessory = accessory;
      this.upload = upload;
      this.callback = callback;
    }

    @Override public String toString() {
      return "upload: " + upload + ", " + accessory;
    }
  }

  /**
   * path and success are fixed at construction; the map of upload requests per exported item is
   * filled afterwards through addRequest.
   */
  public static class UploadResult {
    public final Map<ExportRequest.ExportItem, GcsUploader.UploadRequest> requests = Maps.newHashMap();

    public final String path;
    public final boolean success;

    UploadResult(String path, boolean success) {
      this.path = path;
      this.success = success;
    }

    public void addRequest(ExportRequest.ExportItem key, GcsUploader.UploadRequest request) {
      requests.put(key, request);
    }

    @Override public String toString() {
      return com.google.common.base.MoreObjects.toStringHelper(this).add("success", success).add("path", path).add("requests", requests).toString();
    }
  }

  /**
   * Registered in initialize and unregistered in reset: API readiness triggers fetchWearing, and a
   * gift adds the id from the "data" extra to the received set.
   */
  private final BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      switch (intent.getAction()) {
        case "com.talrato.moment.ApiReady":
          fetchWearing();
          break;
        case "com.talrato.moment.GiftRewardsReceived":
          // 새로 받은 아이템을 등록
          receivedIds.add(intent.getStringExtra("data"));
          break;
      }
    }
  };
}
