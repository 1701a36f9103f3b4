package com.talrato.moment.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.SystemClock;

import com.talrato.moment.ApplicationLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * The application context of the older pages: its broadcasts are the app's local broadcasts (the
 * older pages listen through getBroadcastManager()), and it holds the process-wide preferences,
 * the key/value stores and the back-press handler.
 */
public class AppContext extends ContextWrapper {

  private static AppContext instance;
  private static final Broadcaster broadcaster = new Broadcaster();
  private static final BackPressHandler backPressHandler = new BackPressHandler();
  private static final Map<Class<?>, Object> preferences = new HashMap<>();
  private static final Store cache = new Store(), pendingActions = new Store(), runtimeStore = new Store();

  private AppContext(Context base) {
    super(base);
  }

  public static synchronized AppContext getInstance() {
    Context app = ApplicationLoader.appContext;
    if (instance == null || instance.getBaseContext() != app) instance = new AppContext(app);
    return instance;
  }

  @Override
  public void sendBroadcast(Intent intent) {
    broadcaster.sendBroadcast(intent);
  }

  @Override
  public void unregisterReceiver(BroadcastReceiver receiver) {
    broadcaster.unregister(receiver);
  }

  public boolean canHandleClick() {
    return ClickGuard.canClick();
  }

  public void onClickHandled() {
    ClickGuard.onClicked();
  }

  public static Broadcaster getBroadcaster() { return broadcaster; }
  public static Broadcaster getBroadcastManager() { return broadcaster; }
  public static Broadcaster getReceiverManager() { return broadcaster; }
  public static Broadcaster broadcasts() { return broadcaster; }

  /**
   * The one instance of a preferences class (made with the application context on first use).
   */
  @SuppressWarnings("unchecked")
  public static synchronized <T> T get(Class<T> cls) {
    Object prefs = preferences.get(cls);
    if (prefs == null) {
      try {
        prefs = cls.getConstructor(Context.class).newInstance(ApplicationLoader.appContext);
      } catch (ReflectiveOperationException e) {
        throw new IllegalArgumentException("No preferences of " + cls, e);
      }
      preferences.put(cls, prefs);
    }
    return (T) prefs;
  }

  public static <T> T getPreferences(Class<T> cls) { return get(cls); }

  /** Values kept for the process, such as loaded product details. */
  public static Store cache() { return cache; }

  /** Actions waiting for a page to carry them out, such as an inbox to open. */
  public static Store pendingActions() { return pendingActions; }

  /** Flags of the running session, such as a tip being shown. */
  public static Store getRuntimeStore() { return runtimeStore; }

  public static BackPressHandler getBackPressHandler() { return backPressHandler; }

  /** The app's local broadcasts, under the names the older pages call them by. */
  public static class Broadcaster {
    private static Context context() { return ApplicationLoader.appContext; }

    public void listen(BroadcastReceiver receiver, String... actions) { LocalBroadcasts.register(context(), receiver, actions); }
    public void register(BroadcastReceiver receiver, String... actions) { listen(receiver, actions); }
    public void unlisten(BroadcastReceiver receiver) { LocalBroadcasts.unregister(context(), receiver); }
    public void unregister(BroadcastReceiver receiver) { unlisten(receiver); }
    public void unregisterReceiver(BroadcastReceiver receiver) { unlisten(receiver); }
    public void broadcast(Intent intent) { LocalBroadcasts.sendLocal(context(), intent); }
    public void sendBroadcast(Intent intent) { broadcast(intent); }
  }

  /** A thread-safe key/value store. */
  public static class Store {
    private final Map<String, Object> values = new HashMap<>();

    public synchronized boolean contains(String key) { return values.containsKey(key); }
    public synchronized Object get(String key) { return values.get(key); }
    public synchronized Store put(String key, Object value) { values.put(key, value); return this; }
    public synchronized Object remove(String key) { return values.remove(key); }
  }

  /**
   * Lets one back press through at a time: after a press is handled (clear()), the next one is
   * taken only once the short guard time has passed.
   */
  public static class BackPressHandler {
    private static final long GUARD_MS = 300;
    private long handledAt = Long.MIN_VALUE / 2;

    public synchronized boolean isEnabled() {
      long since = SystemClock.elapsedRealtime() - handledAt;
      return since >= GUARD_MS || since < 0;
    }

    public synchronized void clear() {
      handledAt = SystemClock.elapsedRealtime();
    }
  }
}
