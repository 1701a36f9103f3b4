/*
 * Keeps the user's custom faces in an ordered in-memory map loaded from a per-user JSON
 * description file. It stores per-face flags, face selections and accessory lists in the private
 * "avatar" SharedPreferences, and it moves face texture zips to and from remote storage through
 * DownloadManager. onStart loads the description file, or builds it from per-index JSON data
 * files. downloadFaceDescription fetches the remote description, reloads it and runs
 * checkFaceIntegrity, which rebuilds some textures from bundled assets and queues the rest on a
 * DownloadHandler running on its own HandlerThread. The handler downloads the queued faces one
 * after another and sets the restore state to COMPLETED once its queue is empty. The faces and
 * faceProgress maps are shared between the caller's thread, the handler thread and DownloadManager
 * callbacks.
 */
package com.talrato.moment.service.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.talrato.moment.R;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.stream.Pipeline;
import com.talrato.moment.base.Broadcasts;
import com.talrato.moment.base.FileLog;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.Logger2;
import com.talrato.moment.base.UserSession;
import com.talrato.moment.model.CustomFace;
import com.talrato.moment.model.Sticker;
import com.talrato.moment.model.StickerPackage;
import com.talrato.moment.service.DownloadManager;
import com.talrato.moment.service.DownloadManager.DownloadListener;
import com.talrato.moment.service.DownloadManager.DownloadProgressListener;
import com.talrato.moment.service.DownloadManager.DownloadRequest;
import com.talrato.moment.util.BitmapUtil;
import com.talrato.moment.util.FaceIdGenerator;
import com.talrato.moment.util.StringUtils;
import com.talrato.moment.util.ZipUtils;
import com.talrato.moment.util.JsonUtils;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds on BaseManager for the context, receiver registration and broadcasts used throughout;
 * call onStart before the face accessors, since the faces map stays empty until then.
 */
public class AvatarManager extends BaseManager {
	static final String TAG = AvatarManager.class.getSimpleName();

	/**
	 * Percent per face id, written only by DownloadHandler while a texture zip downloads;
	 * getFaceProgress falls back to 100 or 0 for faces that are not in it.
	 */
	private final HashMap<String, Integer> faceProgress = new HashMap<String, Integer>(); // face download progress state
	/**
	 * A LinkedHashMap keeps the order of the description file, and getFaceIds returns ids in that
	 * order. checkFaceIntegrity and initializeDefaultFaces pick the default asset folder from a
	 * face's position, so reordering the map changes which default texture a face gets.
	 */
	private final HashMap<String, CustomFace> faces = new LinkedHashMap<String, CustomFace>();
	/**
	 * Created once, lazily, by checkFaceIntegrity; it stays null until then, which is why
	 * networkReceiver checks it.
	 */
	private DownloadHandler downloadHandler;

	public String defaultFaceId = "";

	public AvatarManager(ServiceLocator locator) {
		super(locator);
	}

	/**
	 * Every call reopens the "avatar" preferences. They hold "initiated", "face_restored",
	 * "downloaded", "modified", "deleted", the "selected:" entries and the "sticker:" accessory
	 * sets, and onClear wipes all of them at once.
	 */
	public SharedPreferences preferences() { return getContext().getSharedPreferences("avatar", Context.MODE_PRIVATE); }
	
	@Override
	public void onStart() {
		if (hasFaceDescriptionFile()) {
			loadFaceDescriptions();
			// && binds tighter than ||, so the state becomes COMPLETED when it is NOT_APPROVED, or
			// when it is DOWNLOADING and every face is already marked downloaded.
			if (getRestoreState() == Restore.NOT_APPROVED || getRestoreState() == Restore.DOWNLOADING && allFacesDownloaded()) {
				setRestoreState(Restore.COMPLETED);
			}
		} else {
			// With no description file, only existing legacy "<i>.json" data files are turned into
			// faces. If none exist, the map stays empty and the restore state is left as it was.
			if (migrateFaceDescriptions(false)) {
				saveAllFaces();
				setRestoreState(Restore.COMPLETED);
			}
		}

		// Lets a reconnect resume the face download queue; onStop unregisters the same receiver.
		registerReceiver(networkReceiver, "com.talrato.moment.NetworkStateChanged");
	}
	
	@Override
	public void onStop() {
		unregisterReceiver(networkReceiver);
	}

	@Override
	public void onClear() {
		// commit writes synchronously, so the cleared flags, selections and sets are gone before
		// onClear returns.
		preferences().edit().clear().commit();
	}

	/**
	 * Order matters here: migrateFaceDescriptions(true) must fill the map first, because
	 * initializeDefaultFaces copies textures for each id in it. Only then is the description file
	 * written and reloaded.
	 */
	public void resetFaces() {
		migrateFaceDescriptions(true);
		initializeDefaultFaces();
		saveAllFaces();
		setRestoreState(Restore.COMPLETED);
	}

	public int getFaceProgress(String faceId) {
		// A face still downloading reports its stored percent. Otherwise a face in the
		// "downloaded" set reports 100 and any other face 0, so a face whose download never
		// started also reads 0.
		return faceProgress.containsKey(faceId) ? faceProgress.get(faceId) : getDownloadedFaces().contains(faceId) ? 100 : 0;
	}

	/**
	 * Walks the faces in map order. A face with an empty emotion list gets its texture from the
	 * bundled assets; every other face is queued for a remote download.
	 */
	private void checkFaceIntegrity() {
		Collection<String> tobeDownloaded = new ArrayList<String>();
		String[] ids = getFaceIds();
		for (int i = 0; i < ids.length; i++) {
			CustomFace face = faces.get(ids[i]);
			Logger2.debug(TAG, "checkFaceIntegrity @ " + i + " : " + face + " : " + face.getEmotions().size());
			if (face.getEmotions().isEmpty()) {
				// The bundled folder cycles through four names by position: the third face (i = 2)
				// uses "2" and the fifth (i = 4) uses "0".
				String folder = String.valueOf(i % 4);
				File bundled = FileUtils.getFaceTextureFile(folder);
				File exported = FileUtils.getFaceTextureFile(ids[i]);
				// The bundled zip is extracted only when neither the folder-named files nor the
				// face-id texture exist yet; an extraction failure is printed and the rename step
				// below still runs.
				if (!bundled.exists() && !exported.exists()) {
					Logger2.debug(TAG, "checkFaceIntegrity @ " + i + " : " + face + " [copy face]");
					try {
						copyBundledFace(folder);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (!exported.exists()) {
					Logger2.debug(TAG, "checkFaceIntegrity @ " + i + " : " + face + " [make texture]");
					// Renames each file named "<folder>.xxx" or "<folder>_xxx" to the face id. For
					// a path whose only underscore is in the file name, ".../2_1.png" becomes
					// ".../<id>_1.png", and a path with no underscore at all gets "<id>.jpg". An
					// existing target is never overwritten.
					for (File f : FileUtils.getFaceDirectory().listFiles((dir, name) -> matchesFaceFile(folder, dir, name))) {
						String ext = f.getPath().indexOf("_") < 0 ? ".jpg" : f.getPath().substring(f.getPath().indexOf("_"));
						File t = new File(f.getParent(), ids[i] + ext);
						if (!t.exists()) {
							f.renameTo(t);
						}
					}
				}

				// Marks the face downloaded and broadcasts InvalidateFace, even when copying or
				// renaming failed.
				invalidateFace(ids[i]);
			} else {
				tobeDownloaded.add(face.getId());
			}
		}
		if (!tobeDownloaded.isEmpty()) {
			// The ids collected here enter the queue only when the handler is first built; later
			// calls just post message 0 to the existing handler.
			if (downloadHandler == null) {
				HandlerThread thread = new HandlerThread(TAG);
				thread.start();
				downloadHandler = new DownloadHandler(thread.getLooper(), this, tobeDownloaded);
			}
			downloadHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Matches only the folder name followed by "." or "_": folder "2" matches "2.png" and
	 * "2_1.png" but not "21.png".
	 */
	static boolean matchesFaceFile(String folder, File dir, String name) {
		return name.startsWith(folder + ".") || name.startsWith(folder + "_");
	}

	/**
	 * Runs on the HandlerThread's looper, so messages 0 (start the next download) and 1 (a face
	 * finished) are handled one at a time and pendingFaces is only touched on that thread.
	 */
	static class DownloadHandler extends Handler {
		private static final String TAG = DownloadHandler.class.getSimpleName();
		private final Context context;
		private final AvatarManager manager;
		private boolean busy;
		private final Queue<String> pendingFaces = new LinkedList<String>();

		public DownloadHandler(Looper looper, AvatarManager manager, Collection<String> faceIds) {
			super(looper);
			this.context = manager.getContext();
			this.manager = manager;
			pendingFaces.addAll(faceIds);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // AVATAR_ACTION_DOWNLOAD
				Logger2.debug(TAG, "ACTION_DOWNLOAD");
				if (!busy) {
					if (!pendingFaces.isEmpty()) {
						// poll removes the head of the queue; an empty queue makes the message a
						// no-op.
						downloadFaceTexture(pendingFaces.poll());
					}
				}
				break;
			case 1: // AVATAR_ACTION_DOWNLOAD_COMPLETED
				Logger2.debug(TAG, "ACTION_DOWNLOAD_COMPLETED : " + msg.obj);
				// Each completed face posts message 0 for the next one. When the queue is empty,
				// the restore is marked COMPLETED and FaceRestoreCompleted is broadcast. A failed
				// download posts no message 1, so the chain waits until something else posts
				// message 0.
				busy = false;
				pendingFaces.remove((String)msg.obj);
				if (!pendingFaces.isEmpty()) {
					sendEmptyMessage(0);
				} else {
					manager.setRestoreState(Restore.COMPLETED);
					Broadcasts.send(context, new Intent("com.talrato.moment.FaceRestoreCompleted"));
				}
				break;
			}
		}

		private void downloadFaceTexture(String faceId) {
			Logger2.debug(TAG, "downloadFaceTexture : " + faceId);
			if (!TextUtils.isEmpty(faceId)) {
				// An existing texture skips the network entirely; the face is marked downloaded
				// and the queue advances.
				if (FileUtils.getFaceTextureFile(faceId).exists()) {
					Logger2.debug(TAG, "downloadFaceTexture:exists:" + faceId);
					manager.invalidateFace(faceId);
					notifyTextureReady(faceId);
				} else {
					final Map<String, Integer> progress = manager.faceProgress;
					// Seeds 0 so the first onProgress comparison has a stored value to compare
					// against.
					if (!progress.containsKey(faceId)) progress.put(faceId, 0);

					// The remote key is "user.data/<user>/face/<faceId>.zip", and the zip is saved
					// locally as the data file "<faceId>.zip".
					DownloadRequest request = new DownloadRequest(
						"bucket.example", String.format("user.data/%s/face/%s.zip", UserSession.getUserId(), faceId), FileUtils.getDataFile(faceId + ".zip").getPath());
					DownloadManager.getInstance(manager.getContext()).download(request, new DownloadProgressListener() {
						@Override
						public void onProgress(int p) {
							// Only rising values are stored and broadcast, so a repeated or lower
							// report such as 40 after 55 is ignored.
							if (p > progress.get(faceId)) {
								progress.put(faceId, p);
								broadcastProgress(faceId, p);
							}
						}
						
						@Override
						public void onCompleted(File result, int count) {
							FileLog.debug(TAG, "downloadFaceTexture (completed) : " + faceId + " : " + result.getPath() + ", " + result.length() + "(bytes)");
							try {
								// Unzips into the face directory and only then signals completion.
								// An IOException is printed and sends no message 1.
								ZipUtils.unzip(result, FileUtils.getFaceDirectory());
								manager.invalidateFace(faceId);
								notifyTextureReady(faceId);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void onFailed(int error) {
							FileLog.warn(TAG, "downloadFaceTexture (failed) : " + faceId);
							// Error -3 falls back to the bundled asset "default/face/<faceId>.zip"
							// and completes the face as usual. Error -1 is silent, and any other
							// code broadcasts a progress of -1.
							if (error == -3) {
								try {
									manager.copyBundledFace(faceId);
									manager.invalidateFace(faceId);
									notifyTextureReady(faceId);
								} catch (IOException e) {
									e.printStackTrace();
								}
							} else if (error != -1) {
								broadcastProgress(faceId, -1);
							}
						}
					});
				}
			}
		}

		private void notifyTextureReady(String faceId) {
			// Completion goes through the handler instead of being handled in the callback, so the
			// queue bookkeeping in case 1 runs on the handler's thread whatever thread
			// DownloadManager calls back on.
			Message message = obtainMessage(1);
			message.obj = faceId;
			message.sendToTarget();
		}

		private void broadcastProgress(String data, int progress) {
			// Sends the face id as "data" and the percent, or -1 on failure, as "progress".
			Broadcasts.send(context, Broadcasts.FACE_DOWNLOAD_PROGRESS.putExtra("data", data).putExtra("progress", progress));
		}
	}

	// face description (custom id and names)

	private void loadFaceDescriptions() {
		try {
			// The file is read before the map is cleared, so a missing or unreadable file leaves
			// the map unchanged. A bad entry partway through leaves only the faces read before it.
			JSONArray jsonFaces = JsonUtils.readArray(getFaceDescriptionFile());
			faces.clear();
			for (int i = 0; i < jsonFaces.length(); i++) {
				CustomFace face = CustomFace.fromJson(jsonFaces.getJSONObject(i));
				faces.put(face.getId(), face);
			}
			Logger2.debug(TAG, "loadFaceDescription : " + faces);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveAllFaces() {
		// Rewrites the file with every current face and reloads it, which keeps the map and the
		// file identical.
		saveFaces(faces.keySet());
	}

	/**
	 * Only the listed ids that are in the map are written, and the reload then drops every
	 * unlisted face from the map as well.
	 */
	public void saveFaces(Collection<String> faceIds) {
		writeFaceDescriptions(faceIds);
		loadFaceDescriptions();
	}

	private void writeAllFaceDescriptions() {
		// Writes the file without reloading, so the in-memory map is kept as it is.
		writeFaceDescriptions(faces.keySet());
	}
	
	private void writeFaceDescriptions(Collection<String> faceIds) {
		try {
			// write face description (only used the remaining ones)
			JSONArray jarray = new JSONArray();
			// Ids missing from the map are skipped, so a deleted face can't come back through a
			// stale id list.
			Pipeline.of(faceIds)
				.filter(faces::containsKey)
				.forEach(faceId -> addFaceJson(jarray, faceId));
			// Files.write replaces the whole file in the platform default charset.
			Files.write(jarray.toString(), getFaceDescriptionFile(), Charset.defaultCharset());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void addFaceJson(JSONArray jfaces, String faceId) {
		jfaces.put(faces.get(faceId).toJson());
	}

	private boolean hasFaceDescriptionFile() {
		return getFaceDescriptionFile().exists();
	}

	// migration

	private boolean migrateFaceDescriptions(boolean createIfMissing) {
		// Clears the map first, then reads up to default_custom_face data files named "<i>.json",
		// giving each face the id "<i>". With createIfMissing, a missing file becomes a face with
		// a random UUID and the i-th default name. For example, 4 slots, 3 names and no files give
		// 4 faces, the last named "Noname".
		faces.clear();
		int numberOfDefaultFace = getContext().getResources().getInteger(R.integer.default_custom_face);
		List<String> defaultNames = Arrays.asList(getContext().getResources().getStringArray(R.array.default_face_name));
		for (int i = 0; i < numberOfDefaultFace; i++) {
			try {
				CustomFace face = null;
				File file = FileUtils.getDataFile(i + ".json");
				if (file.exists()) {
					// get the defined custom face data
					List<Integer> emotions = new ArrayList<Integer>();
					JSONObject json = JsonUtils.readObject(file);
					JSONArray jarray = json.getJSONArray("face");
					for (int j = 0; j < jarray.length(); j++) {
						// Entries that are not numbers read as -1 and are dropped, so ["1","x",3]
						// yields emotions [1, 3].
						int emotion = jarray.optInt(j, -1);
						if (emotion != -1) emotions.add(emotion);
					}
					face = new CustomFace(String.valueOf(i), emotions, json.optString("name", "Noname"), false);
				} else if (createIfMissing) {
					face = new CustomFace(UUID.randomUUID().toString(), new ArrayList<Integer>(), i < defaultNames.size() ? defaultNames.get(i) : "Noname", false);
				}
				if (face != null) faces.put(face.getId(), face);
			} catch (Exception e) {
				// A bad data file is logged and skipped, and the loop continues with the next
				// index.
				FileLog.logError(e);
			}
		}

		Logger2.debug(TAG, "migrateFaceDescription { create_if_not_present: " + createIfMissing + ", id: " + faces + " }");

		// True when at least one face was read or created.
		return !faces.isEmpty();
	}

	// initialization

	public void initializeDefaultFaces() {
		// The face directory is wiped only on the first run; the flag is set after the copies
		// below, even if some of them failed.
		if (!isInitiated()) {
			FileUtils.clearDirectory(FileUtils.getFaceDirectory());
		}

		// initialize default faces
		int numberOfFolders = getContext().getResources().getStringArray(R.array.default_face_name).length;
		String[] ids = getFaceIds();
		for (int i = 0; i < ids.length; i++) {
			try {
				copyDefaultFace(String.valueOf(i % numberOfFolders), ids[i]);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		markInitiated();
	}

	private void copyNextDefaultFace(String faceId) throws IOException {
		int numberOfFolders = getContext().getResources().getStringArray(R.array.default_face_name).length;
		// Uses the count before the new face is added plus one. With 2 faces and 3 folders, (2 +
		// 1) % 3 picks folder "0".
		copyDefaultFace(String.valueOf((faces.size() + 1) % numberOfFolders), faceId);
	}

	private void copyDefaultFace(String folder, final String id) throws IOException {
		String path = "default/face/" + folder + ".zip";
		// Each entry of the asset zip is written to the face directory under a name with the
		// folder replaced by the face id.
		ZipUtils.unzip(getContext().getAssets().open(path), name -> renamedFaceFile(folder, id, name), (name, in) -> matchesEntry(name, in), false, null);
	}

	static File renamedFaceFile(String folder, final String id, String name) {
		// replaceFirst treats the folder as a regular expression and replaces its first match
		// anywhere in the name, so "0_1.png" becomes "<id>_1.png".
		return FileUtils.getFile(FileUtils.getFaceDirectory(), name.replaceFirst(folder, id));
	}

	private static boolean matchesEntry(String entryName, InputStream inputStream) {
		return false;
	}

	private void copyBundledFace(String face) throws IOException {
		String path = "default/face/" + face + ".zip";
		// Extracts the asset zip with its entry names kept, which is why checkFaceIntegrity
		// renames the files afterwards.
		ZipUtils.unzip(getContext().getAssets().open(path), FileUtils.getFaceDirectory(), true, null);
	}

	public void exportFaceTexture(String faceId) {
		// Nothing is written when no bitmap comes back; otherwise the composite is saved as the
		// face's PNG texture and recycled.
		Bitmap bitmap = composeFaceBitmap(faceId);
		if (bitmap != null) {
			BitmapUtil.save(bitmap, FileUtils.getFaceTextureFile(faceId), Bitmap.CompressFormat.PNG);
			bitmap.recycle();
		}
	}

	public String createFace() {
		String faceId = "";
		try {
			// The id is generated inside the try, and the default copy runs before the face is
			// added. An IOException therefore returns "" with the map and file left unchanged.
			faceId = FaceIdGenerator.generate(); 
			copyNextDefaultFace(faceId);
			faces.put(faceId, new CustomFace(faceId, new ArrayList<Integer>(), "Noname", false));
			// A new face counts as downloaded at once, so allFacesDownloaded stays true after it
			// is added.
			addDownloadedFace(faceId);
			writeAllFaceDescriptions();
		} catch (IOException e) {
			e.printStackTrace();
			faceId = "";
		}
		return faceId;
	}

	/**
	 * The face's files stay on disk; it is only recorded in the "deleted" set, and
	 * purgeDeletedFaces removes the files later.
	 */
	public void deleteFace(String faceId) {
		faces.remove(faceId);
		markDeleted(faceId);
		removeDownloadedFace(faceId);
		removeAccessories(faceId);
		writeAllFaceDescriptions();
	}
	
	private Bitmap composeFaceBitmap(String faceId) {
		// Draws up to six images into a 512x512 grid of 2 rows and 3 columns, with cell origin x =
		// 170 * column and y = 256 * row. Image k = 4, for example, lands at (170, 256).
		List<Bitmap> bitmaps = loadFaceTextures(faceId);
		Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 3; j++) {
				int x = 170 * j, y = 256 * i;
				int k = i * 3 + j; 
				// loadFaceTextures skips missing files, so later images move into earlier cells:
				// if image 1 is missing, image 2 is drawn in cell 1.
				if (k < bitmaps.size()) canvas.drawBitmap(bitmaps.get(k), x, y, null);
			}
		}
		// The source bitmaps are recycled here; only the composite belongs to the caller.
		for (Bitmap b : bitmaps) b.recycle();
		return bitmap;
	}

	private List<Bitmap> loadFaceTextures(String faceId) {
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		// Tries image indexes 0 through 5; files that fail to decode are left out.
		for (int i = 0; i < 6; i++) {
			File face = FileUtils.getFaceImageFile(faceId, i);
			BitmapFactory.Options options = BitmapUtil.newOptions();
			// No scaling on decode and a density of 0 on the bitmap keep drawBitmap at the file's
			// pixel size.
			options.inScaled = false;
			Bitmap bitmap = BitmapFactory.decodeFile(face.getPath(), options);
			if (bitmap != null) {
				bitmap.setDensity(0);
				bitmaps.add(bitmap);
			}
		}
		return bitmaps;
	}

	// initiation
	
	private boolean isInitiated() { return preferences().getBoolean("initiated", false); }
	private void markInitiated() { preferences().edit().putBoolean("initiated", true).apply(); }

	public static enum Restore { NOT_APPROVED, DOWNLOADING, COMPLETED }
	/**
	 * Stored as the enum ordinal, so reordering the constants would change the meaning of saved
	 * values; NOT_APPROVED is the default.
	 */
	public Restore getRestoreState() { return Restore.values()[preferences().getInt("face_restored", Restore.NOT_APPROVED.ordinal())]; }
	public void setRestoreState(Restore state) { preferences().edit().putInt("face_restored", state.ordinal()).apply(); }

	// face id

	public int getFaceCount() { return faces.size(); }

	public String[] getFaceIds() {
		List<String> faceIds = new ArrayList<String>();
		Pipeline.of(faces.values()).forEach(face -> addFaceId(faceIds, face));
		return faceIds.toArray(new String[faceIds.size()]);
	}
	
	private static void addFaceId(List<String> faceIds, CustomFace face) {
		faceIds.add(face.getId());
	}

	public boolean allFacesDownloaded() {
		Collection<String> downloaded = getDownloadedFaces();
		// An empty "downloaded" set gives false even when there are no faces at all.
		return !downloaded.isEmpty() && downloaded.containsAll(Arrays.asList(getFaceIds()));
	}
	
	public void cleanupUsedFaceIds() {
		Logger2.debug(TAG, "cleanupUsedFaceIds");
		// Every "selected:" key is removed through one editor and applied once.
		SharedPreferences.Editor editor = preferences().edit();
		Pipeline.of(preferences().getAll().keySet())
				.filter(AvatarManager::isSelectedKey)
				.forEach(editor::remove);
		editor.apply();
	}

	static boolean isSelectedKey(String key) { return key.startsWith("selected:"); }

	public Set<String> getSelectedFaceIds() {
		// Returns the stored values of the "selected:" entries, not the ids in their keys;
		// non-string values are skipped and duplicate values collapse.
		return Pipeline.of(preferences().getAll().entrySet()).filter(AvatarManager::isSelectedEntry).map(AvatarManager::selectedValue).collect(Collectors.toSet());
	}

	private static boolean isSelectedEntry(Map.Entry<String, ?> entry) { return entry.getKey().startsWith("selected:") && (entry.getValue() instanceof String); }
	private static String selectedValue(Map.Entry<String, ?> entry) { return (String)entry.getValue(); }

	public void removeFaceSelection(String faceId) {
		Logger2.debug(TAG, "removeFaceId @ " + faceId);
		preferences().edit().remove("selected:" + faceId).apply();
	}

	public void setFaceSelection(String faceId, String guest) {
		Logger2.debug(TAG, "setFaceId @ " + faceId + " : " + guest);
		// Stores the second argument under "selected:<faceId>", replacing any earlier value.
		preferences().edit().putString("selected:" + faceId, guest).apply();
	}

	/**
	 * Returns "" when nothing has been chosen for the id.
	 */
	public String getFaceSelection(String faceId) { return preferences().getString("selected:" + faceId, ""); }

	public void addDownloadedFace(String faceId) {
		Logger2.debug(TAG, "addDownloadedFace : " + faceId);
		Set<String> downloads = getDownloadedFaces();
		// Set semantics make adding an id that is already present harmless.
		downloads.add(faceId);
		preferences().edit().putStringSet("downloaded", downloads).apply();
	}

	public void removeDownloadedFace(String faceId) {
		Logger2.debug(TAG, "removeDownloadedFace : " + faceId);
		Set<String> downloads = getDownloadedFaces();
		downloads.remove(faceId);
		preferences().edit().putStringSet("downloaded", downloads).apply();
	}

	public Set<String> getDownloadedFaces() {
		// copy, so that changes to the set are detected and persisted
		return new HashSet<String>(preferences().getStringSet("downloaded", new HashSet<String>()));
	}

	public void addFaceTexture(String faceId, int emotion) {
		// For an unknown id, setFaceTextures ignores the change, so the call does nothing. Changes
		// reach the description file only on the next write.
		List<Integer> emos = getFaceTextures(faceId);
			if (!emos.contains(emotion)) {
				emos.add(emotion);
				setFaceTextures(faceId, emos);
			}
	}

	public void setFaceTextures(String faceId, List<Integer> emotions) {
		CustomFace face = faces.get(faceId);
		if (face != null) face.setEmotions(emotions);
	}

	public List<Integer> getFaceTextures(String faceId) {
		return faces.get(faceId) != null ? faces.get(faceId).getEmotions() : new ArrayList<Integer>();
	}

	public List<Sticker> getAccessories(String faceId) {
		return listAccessories(getFaceSelection(faceId));
	}
	public List<Sticker> listAccessories(String guest) {
		// Accessories are stored as a string set under "sticker:<ACCESSORY category>:<guest>", one
		// "pkgId:id" string per sticker, so their order is not kept.
		String key = "sticker:" + StickerPackage.Category.ACCESSORY + ":" + guest;
		Logger2.debug(TAG, "listAccessories : " + guest + " : " + preferences().getStringSet(key, new HashSet<String>()));
		return Pipeline.of(preferences().getStringSet(key, new HashSet<String>())).map(AvatarManager::parseSticker).collect(Collectors.toList());
	}
	static Sticker parseSticker(String key) {
		// Only the first two tokens are used; an entry with no ":" throws
		// ArrayIndexOutOfBoundsException.
		String[] tokens = key.split(":");
		return new Sticker(tokens[0], tokens[1]);
	}
	/** The accessories that the character wears (its face's, as getAccessories gives them). */
	public List<Sticker> getEquippedItems(String characterId) { return getAccessories(characterId); }
	/** The face of the character ("" when none is chosen). */
	public String getFaceId(String characterId) { return getFaceSelection(characterId); }
	public void setFaceId(String characterId, String faceId) { setFaceSelection(characterId, faceId); }
	// the older studio's names: the avatar focused in Unity, an avatar given a face and its
	// accessories, the faces the avatars use (forgotten once no avatar is left), a face's emotions
	// (the one-based ids of those it has pictures of) and its change told to the pages
	public String focusedAvatarId;
	public void equip(String characterId, String faceId) { setFaceId(characterId, faceId); }
	public void setEquippedItems(String characterId, List<Sticker> stickers) { setFaceAccessories(characterId, stickers); }
	public void removeFace(String characterId) { removeFaceSelection(characterId); }
	public Set<String> getUsedFaces() { return getSelectedFaceIds(); }
	public void resetUsedFaces() { cleanupUsedFaceIds(); }
	public List<Integer> getEmotions(String faceId) { return getFaceTextures(faceId); }
	public List<Integer> getCompletedEmotions(String faceId) { return getFaceTextures(faceId); }
	public void notifyChanged(String faceId) { invalidateFace(faceId); }
	public void setFaceAccessories(String faceId, List<Sticker> stickers) {
		// The face's selection picks the accessory set, so a face with nothing selected writes to
		// the set for the guest "".
		setAccessories(getFaceSelection(faceId), stickers);
	}
	public void setAccessories(String guest, List<Sticker> stickers) {
		Logger2.debug(TAG, "setAccessories : " + guest + " : " + stickers);
		String key = "sticker:" + StickerPackage.Category.ACCESSORY + ":" + guest;
		// Stickers with the same package and id collapse into a single entry.
		Set<String> data = Pipeline.of(stickers).map(AvatarManager::stickerKey).collect(Collectors.toSet());
		preferences().edit().putStringSet(key, data).apply();
	}
	private static String stickerKey(Sticker sticker) {
		return sticker.pkgId + ":" + sticker.id;
	}
	public void removeAccessories(String faceId) {
		preferences().edit().remove("accessory:" + faceId).apply();
	}

	// download

	public void markModified(String faceId) {
		// The "modified" set is the list of faces that downloadModifiedFaces sends up.
		Set<String> modifieds = getModifiedFaces();
		if (!modifieds.contains(faceId)) modifieds.add(faceId);
		preferences().edit().putStringSet("modified", modifieds).apply();
	}

	public Set<String> getModifiedFaces() { return new HashSet<String>(preferences().getStringSet("modified", new HashSet<String>())); }
	public void markDeleted(String faceId) {
		Set<String> deletes = getDeletedFaces();
		deletes.add(faceId);
		preferences().edit().putStringSet("deleted", deletes).apply();
	}

	public Set<String> getDeletedFaces() { return new HashSet<String>(preferences().getStringSet("deleted", new HashSet<String>())); }

	public void unmarkModified(String faceId) { 
		Set<String> modifieds = getModifiedFaces();
		modifieds.remove(faceId);
		preferences().edit().putStringSet("modified", modifieds).apply();
	}

	public void unmarkDeleted(String faceId) {
		Set<String> deletes = getDeletedFaces();
		deletes.remove(faceId);
		preferences().edit().putStringSet("deleted", deletes).apply();
	}

	/**
	 * Allows only one description download at a time; both callbacks reset it before doing any
	 * other work.
	 */
	private final AtomicBoolean downloadRunning = new AtomicBoolean();

	public void downloadFaceDescription() {
		FileLog.debug(TAG, "downloadFaceDescription ... " + getRestoreState());
		if (downloadRunning.compareAndSet(false, true)) {
			DownloadRequest request = new DownloadRequest(
				"bucket.example", "user.data/" + UserSession.getUserId() + "/face/faces.json", getFaceDescriptionFile().getPath());
			DownloadManager
				.getInstance(getContext()).download(request, new DownloadListener() {
					@Override
					public void onCompleted(File result, int count) {
						FileLog.debug(TAG, "downloadFaceDescription (completed) ...");
						downloadRunning.set(false);
						// Reloads the fetched file, then checkFaceIntegrity starts texture
						// restores. It broadcasts FaceRestoreCompleted if everything is already
						// downloaded, or FaceRestoreStarted with "max" and "count" while the state
						// is DOWNLOADING.
						loadFaceDescriptions();
						checkFaceIntegrity();
						if (allFacesDownloaded()) {
							sendBroadcast(new Intent("com.talrato.moment.FaceRestoreCompleted"));
						} else if (getRestoreState() == Restore.DOWNLOADING) {
							sendBroadcast(new Intent("com.talrato.moment.FaceRestoreStarted").putExtra("max", faces.size()).putExtra("count", getDownloadedFaces().size()));
						}
					}
					
					@Override
					public void onFailed(int error) {
						FileLog.debug(TAG, "downloadFaceDescription (failed) : " + error);
						downloadRunning.set(false);
						// Error -3 rebuilds the default face set and counts as a completed
						// restore; any other code broadcasts FaceRestoreFailed.
						if (error == -3) {
							resetFaces();
							sendBroadcast(new Intent("com.talrato.moment.FaceRestoreCompleted"));
						} else {
							sendBroadcast(new Intent("com.talrato.moment.FaceRestoreFailed"));
						}
					}
				});
		}
	}

	public void purgeDeletedFaces() {
		// Iterates over a copy because unmarkDeleted rewrites the set. Any file whose name begins
		// with the face id is deleted.
		for (String faceId : new ArrayList<String>(getDeletedFaces())) {
			Pipeline.of(FileUtils.getFaceDirectory().listFiles((dir, name) -> matchesFacePrefix(faceId, dir, name))).forEach(File::delete);
			unmarkDeleted(faceId);
		}
	}

	static boolean matchesFacePrefix(final String prefix, File dir, String name) { return name.startsWith(prefix); }

	private File getFaceDescriptionFile() {
		// The description file sits in the face directory, named after the user id.
		return FileUtils.getFile(FileUtils.getFaceDirectory(), StringUtils.toFileName(UserSession.getUserId()));
	}

	public void uploadFaceDescription() {
		DownloadRequest request = new DownloadRequest(
			"bucket.example", String.format("user.data/%s/face/faces.json", UserSession.getUserId()), getFaceDescriptionFile().getPath());
		// Uploads the local description file to the same remote path that downloadFaceDescription
		// reads, with no listener.
		DownloadManager.getInstance(getContext()).upload(request, null);
	}

	private final List<String> pendingDownloads = new ArrayList<String>();
	/**
	 * Uploads the zip of every face in the "modified" set. pendingDownloads keeps a face from
	 * being sent twice at once, and only onCompleted clears its pending entry and its modified
	 * flag.
	 */
	public void downloadModifiedFaces() {
		for (final String faceId : getModifiedFaces()) {
			synchronized (pendingDownloads) {
				if (pendingDownloads.contains(faceId)) continue;
				pendingDownloads.add(faceId);

				downloadFaceZip(faceId, new DownloadListener() {
					@Override
					public void onCompleted(File file, int count) {
						synchronized (pendingDownloads) {
							pendingDownloads.remove(faceId);
							unmarkModified(faceId);
						}
					}
				});
			}
		}
	}

	private void downloadFaceZip(String faceId, DownloadProgressListener listener) {
		DownloadRequest request = new DownloadRequest(
			"bucket.example", String.format("user.data/%s/face/%s.zip", UserSession.getUserId(), faceId), createFaceTextureZip(faceId).getPath());
		DownloadManager.getInstance(getContext()).upload(request, listener);
	}

	private File createFaceTextureZip(String faceId) {
		Logger2.debug(TAG, "createFaceTextureZip : " + faceId);
		File zipFile = FileUtils.getDataFile(faceId + ".zip");
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
			// Adds every face-directory file whose name begins with the face id as a flat entry
			// named after the file.
			for (File faceFile : FileUtils.getFaceDirectory().listFiles((dir, name) -> matchesNonEmptyPrefix(faceId, dir, name))) {
				out.putNextEntry(new ZipEntry(faceFile.getName()));
				BufferedInputStream in = new BufferedInputStream(new FileInputStream(faceFile));
				ByteStreams.copy(in, out);
				in.close();
			}
			out.flush();
			out.close();
		} catch (IOException e) {
			FileLog.logError(e);
			// On an IOException the error is logged, the face's selection is removed and the zip
			// path is still returned.
			removeFaceSelection(faceId);
		}
		return zipFile;
	}

	static boolean matchesNonEmptyPrefix(final String prefix, File dir, String name) {
		return !TextUtils.isEmpty(name) && name.startsWith(prefix);
	}

	private void invalidateFace(String faceId) {
		// Marks the face downloaded and broadcasts InvalidateFace; it runs on the handler thread
		// as well as the caller's.
		addDownloadedFace(faceId);
		sendBroadcast(new Intent("com.talrato.moment.InvalidateFace").putExtra("data", faceId));
	}

	// resumes pending face downloads when the network is connected again
	
	private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a change to connected resumes the queue, and nothing happens if no download
			// handler has been created yet.
			if ("com.talrato.moment.NetworkStateChanged".equals(intent.getAction()) && intent.getBooleanExtra("connected", false)) {
				if (downloadHandler != null) downloadHandler.sendEmptyMessage(0);
			}
		}
	};
	
}
