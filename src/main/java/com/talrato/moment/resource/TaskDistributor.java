package com.talrato.moment.resource;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 1. Store all tasks in one queue per priority;<br>
 * 2. Take tasks one by one, and run them if there are any free thread available to run.
 *
 */
public final class TaskDistributor {

  public enum Priority {
    HIGH, 
    MEDIUM, 
    LOW
  }

  private final ExecutorService executor;
  private final int maxThreads;
  private final CopyOnWriteArrayList<Future<?>> futures = new CopyOnWriteArrayList<Future<?>>();
  private final Map<Priority, QueueState> queuesByPriority = new HashMap<Priority, QueueState>();

  public TaskDistributor(int maxThreads) {
    this.maxThreads = maxThreads;
    executor = new ThreadPoolExecutor(maxThreads, maxThreads,
        0L, TimeUnit.MILLISECONDS,
        new LinkedBlockingQueue<Runnable>(),
        new NamedThreadFactory("task-pool-"));
    
    // HIGH and MEDIUM may use every thread, but LOW never more than one. The soft limits 4, 3 and
    // 1 only shape the second fill pass.
    queuesByPriority.put(Priority.HIGH, new QueueState(this, Priority.HIGH, 4, maxThreads));
    queuesByPriority.put(Priority.MEDIUM, new QueueState(this, Priority.MEDIUM, 3, maxThreads));
    queuesByPriority.put(Priority.LOW, new QueueState(this, Priority.LOW, 1, 1));
  }
  
  public final void enqueue(LoadTask task) {
    // The queue is picked from the resource's priority, and dispatch and onTaskFinished look it up
    // the same way, so that priority must not change while the task is queued or running.
    queuesByPriority.get(task.resource.getPriority()).pending.offer(task);
    dispatchPending();
  }
  
  public final void shutdown() {
    // Running tasks are interrupted, and queued tasks are dropped without ever running.
    executor.shutdownNow();
    for (QueueState qs : queuesByPriority.values())
      qs.pending.clear();
  }
  
  private void dispatch(LoadTask task) {
    if (task == null) throw new IllegalArgumentException("Can't submit a null task");

    QueueState qs = queuesByPriority.get(task.resource.getPriority());
    // This counts tasks per queue. The futures list counts threads in use across all queues.
    qs.running.incrementAndGet();
    int limit = qs.maxRunning;
    
    task.future = executor.submit(task);
    futures.add(task.future);
  }
  
  /**
   * Update counters, take next task and dispatch it.
   * This method should be invoked on task finished to free thread for dispatch next task.
   */
  protected final void onTaskFinished(LoadTask task) {
    task.finish();
    // Only a tracked future updates the counters, so finishing the same task twice decrements its
    // queue only once.
    if (futures.contains(task.future)) {
      QueueState qs = queuesByPriority.get(task.resource.getPriority());
      qs.running.decrementAndGet();

      futures.remove(task.future);
    }
    dispatchPending();
  }
  
  private boolean hasFreeThread() {
    // Busy threads are counted from the tracked futures, not asked of the pool.
    return (maxThreads - futures.size() > 0);
  }
  
  /**
   * 1. dispatch one task from every queue that has no task running
   * 2. fill each queue, in priority order, up to its soft limit
   * 3. fill each queue, in priority order, up to its maximum
   */
  private void dispatchPending() {
    if (!hasFreeThread()) return;
    
    for (Priority p : Priority.values()) {
      QueueState qs = queuesByPriority.get(p);
      // First pass: every non-empty idle queue gets one task before any queue gets a second, so
      // LOW is not starved.
      if (qs.running.get() == 0 && qs.pending.size() > 0 && hasFreeThread())
        dispatch(qs.next());
    }
    
    for (Priority p : Priority.values()) {
      QueueState qs = queuesByPriority.get(p);
      // Worked example with 8 threads and all queues full: pass one runs 1/1/1, and this pass
      // raises it to 4/3/1, which uses all 8.
      while (!qs.isEmpty() && hasFreeThread() && qs.running.get() < qs.softLimit)
        dispatch(qs.next());
    }
    
    for (Priority p : Priority.values()) {
      QueueState qs = queuesByPriority.get(p);
      // Only reached with threads still free, for example when LOW or MEDIUM has nothing queued.
      // HIGH and MEDIUM may then take up to maxThreads.
      while (!qs.isEmpty() && hasFreeThread() && qs.running.get() < qs.maxRunning)
        dispatch(qs.next());
    }    
  }
}
