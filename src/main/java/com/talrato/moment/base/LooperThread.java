/*
 * Runs its own Looper on a named background thread that other threads post, delay or cancel work
 * on. The constructor starts the thread, and run creates the Handler before opening the latch.
 * Each public method waits on that latch first, so calls made before the Handler exists block
 * until it does.
 */
package com.talrato.moment.base;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class LooperThread extends Thread
{
  private static final String TAG = "j";

  private volatile Handler handler;
  private final CountDownLatch ready = new CountDownLatch(1);

  public LooperThread(String name)
  {
    setName(name);
    start();
  }

  public void cancel(Runnable r)
  {
    try {
      ready.await();
      handler.removeCallbacks(r);
    }
    catch (Exception e) {
      // An interrupted wait is logged and the request is dropped.
      Logger.errorWithStack(TAG, e);
    }
  }

  public void post(Runnable r)
  {
    postDelayed(r, 0);
  }

  public void postDelayed(Runnable r, long delay)
  {
    try {
      ready.await();
      // A zero or negative delay posts at once.
      if (delay <= 0) handler.post(r);
      else handler.postDelayed(r, delay);
    }
    catch (Exception e) {
      Logger.errorWithStack(TAG, e);
    }
  }

  public void cancelAll()
  {
    try {
      ready.await();
      handler.removeCallbacksAndMessages(null);
    }
    catch (Exception e) {
      Logger.errorWithStack(TAG, e);
    }
  }

  @Override
  public void run()
  {
    Looper.prepare();
    handler = new Handler();
    ready.countDown();
    Looper.loop();
  }
}
