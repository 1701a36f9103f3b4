/*
 * Runs named repeating jobs on one background thread and keeps each job's running and paused
 * flags, so jobs can be started, stopped, paused, resumed and rescheduled by id. Jobs are kept in
 * a map keyed by id; each start schedules a new fixed-rate future on the shared executor.
 * Broadcasts for suspending and resuming network activity pause and resume every job at once, and
 * a reset stops all jobs and forgets them.
 */
package com.talrato.moment.service.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.sdk.AccountStore;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TaskScheduler extends SessionBase {
  private static final String TAG = "g";

  /**
   * A job is running when its future is live, and paused when it was stopped by pauseTask. Start
   * accepts only a job that is neither, and resume only one that is paused and not running.
   */
  public static class ScheduledTask {
    Future<?> future;
    String id;
    Runnable task;
    long period;
    /**
     * Wall-clock time of the last pause in milliseconds; 0 means the job was never paused.
     */
    long pausedAt;
    boolean running;
    boolean paused;

    public ScheduledTask(String id, long period, Runnable task) {
      this.id = id;
      this.task = task;
      this.period = period;
    }

    protected void schedule(ScheduledExecutorService executor, long elapsed) {
      // The first run comes after the given delay, and later runs start every period milliseconds
      // from it. Each call replaces the previous future.
      future = executor.scheduleAtFixedRate(task, elapsed, period, TimeUnit.MILLISECONDS);
    }

    @Override
    public String toString() {
      return com.google.common.base.MoreObjects.toStringHelper(this)
          .add("id", id)
          .add("period", period)
          .add("paused_at", pausedAt)
          .add("running", running)
          .add("paused", paused)
          .toString();
    }
  }

  /**
   * With a single thread, runs of all jobs happen one at a time, so a slow job delays the others.
   */
  private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
  private final Map<String, ScheduledTask> tasks = Maps.newHashMap();

  private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      switch (intent.getAction()) {
        case "com.talrato.moment.SuspendNetworkActivity":
          pauseAllTasks();
          break;

        case "com.talrato.moment.ResumeNetworkActivity":
          // 停止，沒登入就不復原
          if (AccountStore.hasAccessToken()) resumeAllTasks();
          break;
      }
    }
  };

  // region service interface

  TaskScheduler(ServiceManager owner) {
    super(owner);
  }

  @Override
  public void onStart() {
    registerReceiver(networkReceiver, "com.talrato.moment.SuspendNetworkActivity", "com.talrato.moment.ResumeNetworkActivity");
  }

  @Override
  public void onStop() {
    unregisterReceiver(networkReceiver);
    executor.shutdown();
  }

  @Override
  public void onReset() {
    clearTasks();
  }

  // endregion

  // region start / stop task

  public void startTaskById(String id) {
    // An unknown id is only logged; the null lookup then reaches startTask, which rejects it.
    if (!tasks.containsKey(id)) {
      Logger.warn(TAG, "no task to start: " + id);
    }

    startTask(tasks.get(id), true);
  }

  public void startTask(ScheduledTask task) {
    startTask(task, true);
  }

  public void startTask(ScheduledTask task, boolean immediate) {
    if (task == null || task.running || task.paused) {
      Logger.warn(TAG, "failed to start task { immediate: " + immediate + ", " + task + " }");
      return;
    }

    // A start with immediate set runs the job at once; otherwise the first run waits a full
    // period.
    task.schedule(executor, immediate ? 0 : task.period);
    task.running = true;

    Logger.debug(TAG, "start task { immediate: " + immediate + ", " + task + " }");
  }

  public void stopTaskById(String id) {
    if (!tasks.containsKey(id)) {
      Logger.warn(TAG, "no task to stop: " + id);
    }

    stopTask(tasks.get(id));
  }

  public void stopTask(ScheduledTask t) {
    if (t != null && t.running) {
      // Passing false lets a run already in progress finish; only later runs are dropped. A paused
      // job is not running, so stop leaves it paused and it cannot be started until it is resumed.
      t.future.cancel(false);
      t.running = false;
    }

    Logger.warn(TAG, "stop task: " + t);
  }

  // endregion

  // region pause / resume task

  private void resumeTask(ScheduledTask t) {
    long elapsed = 0;
    if (t == null || t.running || !t.paused) {
      Logger.warn(TAG, "failed to resume task { elapsed: " + elapsed + ", " + t + " }");
      return;
    }

    // The delay before the first run after a resume is the time spent paused, capped by the next
    // check. With a period of 60000, a job paused 20000 ms ago runs after 20000 ms, while one
    // paused 90000 ms ago runs at once.
    if (t.pausedAt > 0) elapsed = System.currentTimeMillis() - t.pausedAt;
    if (elapsed > t.period) elapsed = 0;

    t.schedule(executor, elapsed);
    t.running = true;
    t.paused = false;

    Logger.debug(TAG, "resume task { elapsed: " + elapsed + ", " + t + " }");
  }

  private void pauseTask(ScheduledTask t) {
    if (t == null || !t.running || t.paused) {
      Logger.warn(TAG, "failed to pause task: " + t);
      return;
    }

    t.future.cancel(false);
    t.pausedAt = System.currentTimeMillis();
    t.running = false;
    t.paused = true;

    Logger.debug(TAG, "pause task: " + t);
  }

  // endregion

  // region restart task

  public void restartTaskById(String id) {
    if (!tasks.containsKey(id)) {
      Logger.warn(TAG, "no task to restart: " + id);
    }

    restartTask(tasks.get(id));
  }

  public void restartTask(ScheduledTask t) {
    Logger.warn(TAG, "restart task: " + t);

    if (t != null) {
      if (t.running) stopTask(t);
      // After a restart, the first run always waits one full period.
      startTask(t, false);
    }
  }

  // endregion

  public void stopAllTasks() {
    Logger.warn(TAG, "- stop tasks [" + this.getClass().getSimpleName() + "] " + tasks);

    Stream.fromIterable(tasks.values()).forEach(this::stopTask);
  }

  public ScheduledTask getTask(String taskId) {
    return tasks.get(taskId);
  }

  /**
   * Registering then starting means the job runs at once, unless a job with the same id is already
   * running or paused, in which case the start is refused.
   */
  public void addTask(ScheduledTask t) {
    registerTask(t);
    startTask(t);
  }


  public void resumeAllTasks() {
    Logger.warn(TAG, "- resume tasks [" + this.getClass().getSimpleName() + "] " + tasks);

    Stream.fromIterable(tasks.values()).forEach(t -> resumeTask(t));
  }

  public void pauseAllTasks() {
    Logger.warn(TAG, "- pause tasks [" + this.getClass().getSimpleName() + "] " + tasks);

    Stream.fromIterable(tasks.values()).forEach(t -> pauseTask(t));
  }

  public void registerTask(ScheduledTask task) {
    // A duplicate id is only logged, and the new task replaces the map entry.
    if (tasks.containsKey(task.id)) {
      Logger.warn(TAG, "task " + task.id + " is registered already.");
    }

    tasks.put(task.id, task);
  }

  public void removeTask(String id) {
    ScheduledTask task = tasks.remove(id);
    if (task != null) stopTask(task);
  }

  public void clearTasks() {
    stopAllTasks();
    tasks.clear();
  }

  // Setter

  public void setPeriod(String id, long period) {
    ScheduledTask t = getTask(id);
    if (t == null) {
      Logger.warn(TAG, "no task to set period: " + id);
    }

    // The job restarts only when the period actually changes. Going from 1000 to 5000, the next
    // run comes 5000 ms later.
    if (t != null && t.period != period) {
      t.period = period;
      restartTask(t);
    }
  }
}
