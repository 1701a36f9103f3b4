package com.talrato.moment.service.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.util.Base64;
import android.widget.ImageView;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.base.Broadcasts;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.bitblast.ImageLoader;
import com.talrato.moment.model.ManagedItem;
import com.talrato.moment.model.Sticker;
import com.talrato.moment.model.StickerPackage;
import com.talrato.moment.model.enums.ExtraFileType;
import com.talrato.moment.rest.api.ApiCall;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.service.DownloadManager2;
import com.talrato.moment.util.FileUnzipper;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The older sticker manager (ServiceLocator's stickerPackageRepository, also named
 * stickerRepository, stickerManager and stickerStore): the sticker packages this device knows, the
 * downloaded ones of each category in the user's order, their stickers (the pictures of a
 * package's folder, which its zip fills), their downloads and deletions, and the stickers used
 * last (the history package). What it knows is kept in preferences.
 */
public class StickerPackageRepository {
  private static final String PREFS = "sticker_packages";

  private final Map<String, StickerPackage> packages = new ConcurrentHashMap<>();
  private final Map<String, Integer> progress = new ConcurrentHashMap<>();
  private final List<Sticker> history = new ArrayList<>();
  private Sticker selectedSticker;

  StickerPackageRepository() {
    SharedPreferences prefs = prefs();
    for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
      if (entry.getKey().startsWith("pkg:")) {
        StickerPackage sp = unmarshall((String) entry.getValue());
        packages.put(sp.id, sp);
      }
    }
    for (String key : readIds("history")) {
      int slash = key.indexOf('/');
      if (slash > 0) history.add(new Sticker(key.substring(0, slash), key.substring(slash + 1), "", ManagedItem.State.DOWNLOADED));
    }
  }

  private static Context context() {
    return ApplicationLoader.appContext;
  }

  private static SharedPreferences prefs() {
    return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }

  /* ----- packages ----- */

  /** The known package of the id, or a bare package of that id. */
  public StickerPackage getPackage(String id) {
    StickerPackage sp = packages.get(id);
    return sp != null ? sp : new StickerPackage(id);
  }

  /** Every package of the category that this device has known, downloaded or deleted. */
  public List<StickerPackage> getAllPackages(StickerPackage.Category category) {
    List<StickerPackage> list = new ArrayList<>();
    for (StickerPackage sp : packages.values()) if (sp.category == category) list.add(sp);
    return list;
  }

  /** The downloaded packages of the category, in the user's order. */
  public List<StickerPackage> getDownloadedPackages(StickerPackage.Category category) {
    List<StickerPackage> list = new ArrayList<>();
    for (String id : readIds("downloaded:" + category)) {
      StickerPackage sp = packages.get(id);
      if (sp != null) list.add(sp);
    }
    return list;
  }

  // the older studio's names for the downloaded and the known packages of a category
  public List<StickerPackage> getPackagesByCategory(StickerPackage.Category category) {
    return getDownloadedPackages(category);
  }

  public List<StickerPackage> getInstalledPackages(StickerPackage.Category category) {
    return getDownloadedPackages(category);
  }

  public List<StickerPackage> getPackages(StickerPackage.Category category) {
    return getAllPackages(category);
  }

  /** Keeps these ids as the category's downloaded packages, in this order. */
  public void saveDownloadedIds(StickerPackage.Category category, Collection<String> ids) {
    prefs().edit().putString("downloaded:" + category, new JSONArray(ids).toString()).apply();
  }

  /* ----- stickers ----- */

  /** The history's stickers, or the stickers of a downloaded package (its pictures, by name). */
  public List<Sticker> getStickers(StickerPackage sp) {
    if (StickerPackage.HISTORY_PACKAGE.equals(sp)) return new ArrayList<>(history);
    List<Sticker> stickers = new ArrayList<>();
    File[] files = FileUtils.getStickerPackageDir(sp.id).listFiles((dir, name) -> name.endsWith(".png"));
    if (files == null) return stickers;
    Arrays.sort(files);
    for (File f : files) stickers.add(new Sticker(sp.id, f.getName().substring(0, f.getName().length() - 4), "", ManagedItem.State.DOWNLOADED));
    return stickers;
  }

  /** The sticker put in the studio last: it heads the history, and its package is in use. */
  public void setSelectedSticker(Sticker sticker) {
    selectedSticker = sticker;
    history.remove(sticker);
    history.add(0, sticker);
    List<String> keys = new ArrayList<>();
    for (Sticker s : history) keys.add(s.pkgId + "/" + s.id);
    prefs().edit().putString("history", new JSONArray(keys).toString()).apply();
  }

  public boolean isInUse(StickerPackage sp) {
    return selectedSticker != null && selectedSticker.pkgId.equals(sp.id);
  }

  /**
   * Asks the server for a package's sticker list, told as StickerInfoDownloaded. The newer server
   * keeps no sticker packages, so the call fails as a request that reached no server does.
   */
  public void fetchInfo(StickerPackage sp) {
    remember(sp);
    ApiCall.<List<Sticker>>unanswered("sticker/info").enqueue(new ResponseHandler<List<Sticker>>() {
      @Override
      public void onResult(List<Sticker> stickers) {
        Broadcasts.send(context(), new Intent("com.talrato.moment.StickerInfoDownloaded").putExtra("pkg", sp).putParcelableArrayListExtra("data", new ArrayList<>(stickers)));
      }
    });
  }

  public void loadStickerIcon(Sticker sticker, ImageView view) {
    File file = new File(FileUtils.getStickerPackageDir(sticker.pkgId), sticker.id + ".png");
    String source = file.exists() ? file.getPath() : sticker.getAssetUrl(getPackage(sticker.pkgId));
    ImageLoader.with(context()).load(source).into(view);
  }

  public void loadPackageIcon(StickerPackage sp, ImageView view) {
    String url = sp.getIconUrl();
    ImageLoader.with(context()).load(url).diskCache(FileUtils.getCacheFile(url).getPath()).into(view);
  }

  public void loadIcon(StickerPackage sp, ImageView view) {
    loadPackageIcon(sp, view);
  }

  /* ----- downloads and deletions ----- */

  /** The package's download progress in percent, or -1 when it is not downloading. */
  public int getProgress(StickerPackage sp) {
    Integer p = progress.get(sp.id);
    return p != null ? p : -1;
  }

  /**
   * Downloads the package's zip into its folder. Each step is told as a FileDownload of a
   * STICKER, and the end as StickerPkgDownloaded; the package then ends the category's list.
   */
  public void download(StickerPackage sp) {
    remember(sp);
    sp.state = ManagedItem.State.DOWNLOADING;
    progress.put(sp.id, 0);
    Broadcasts.sendStart(context(), ExtraFileType.STICKER, sp.id);
    File zip = FileUtils.getCacheFile(sp.getZipUrl());
    DownloadManager2.getInstance(context()).download(ExtraFileType.STICKER, sp.getZipUrl(), zip, new DownloadManager2.DownloadCallback() {
      @Override
      public void onProgress(DownloadManager2.DownloadRequest request, int percent) {
        if (progress.containsKey(sp.id)) {
          progress.put(sp.id, percent);
          Broadcasts.sendProgress(context(), ExtraFileType.STICKER, sp.id, percent);
        }
      }

      @Override
      public void onComplete(DownloadManager2.DownloadRequest request) {
        if (progress.remove(sp.id) == null) return; // removed meanwhile
        try {
          FileUnzipper.unzip(zip, FileUtils.getStickerPackageDir(sp.id));
        } catch (IOException e) {
          onFail(request);
          return;
        }
        zip.delete();
        sp.state = ManagedItem.State.DOWNLOADED;
        remember(sp);
        List<String> ids = readIds("downloaded:" + sp.category);
        if (!ids.contains(sp.id)) ids.add(sp.id);
        saveDownloadedIds(sp.category, ids);
        Broadcasts.sendComplete(context(), ExtraFileType.STICKER, sp.id);
        Broadcasts.send(context(), new Intent("com.talrato.moment.StickerPkgDownloaded").putExtra("data", sp));
      }

      @Override
      public void onFail(DownloadManager2.DownloadRequest request) {
        progress.remove(sp.id);
        sp.state = ManagedItem.State.NOT_DOWNLOADED;
        Broadcasts.sendFail(context(), ExtraFileType.STICKER, sp.id);
      }
    });
  }

  /** Drops the package's download under way: what arrives of it later is let go. */
  public void remove(StickerPackage sp) {
    if (progress.remove(sp.id) != null) sp.state = ManagedItem.State.NOT_DOWNLOADED;
  }

  /**
   * Deletes a downloaded package (its folder, its place in the list), told as StickerPkgDeleted.
   * inUse: the user has confirmed deleting the package of the sticker in use, which is then
   * dropped too.
   */
  public void setPackageDeleted(StickerPackage sp, boolean inUse) {
    if (inUse && isInUse(sp)) selectedSticker = null;
    List<String> ids = readIds("downloaded:" + sp.category);
    ids.remove(sp.id);
    saveDownloadedIds(sp.category, ids);
    File[] files = FileUtils.getStickerPackageDir(sp.id).listFiles();
    if (files != null) for (File f : files) f.delete();
    sp.state = ManagedItem.State.NOT_DOWNLOADED;
    remember(sp);
    Broadcasts.send(context(), new Intent("com.talrato.moment.StickerPkgDeleted").putExtra("data", sp));
  }

  /* ----- what is kept ----- */

  private void remember(StickerPackage sp) {
    if (StickerPackage.HISTORY_PACKAGE.equals(sp) || StickerPackage.SETTINGS_PACKAGE.equals(sp)) return;
    packages.put(sp.id, sp);
    Parcel parcel = Parcel.obtain();
    sp.writeToParcel(parcel, 0);
    prefs().edit().putString("pkg:" + sp.id, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP)).apply();
    parcel.recycle();
  }

  private static StickerPackage unmarshall(String value) {
    byte[] bytes = Base64.decode(value, Base64.NO_WRAP);
    Parcel parcel = Parcel.obtain();
    parcel.unmarshall(bytes, 0, bytes.length);
    parcel.setDataPosition(0);
    StickerPackage sp = StickerPackage.CREATOR.createFromParcel(parcel);
    parcel.recycle();
    return sp;
  }

  private static List<String> readIds(String key) {
    List<String> ids = new ArrayList<>();
    try {
      JSONArray array = new JSONArray(prefs().getString(key, "[]"));
      for (int i = 0; i < array.length(); i++) ids.add(array.getString(i));
    } catch (JSONException e) {
      // nothing kept under the key
    }
    return ids;
  }
}
