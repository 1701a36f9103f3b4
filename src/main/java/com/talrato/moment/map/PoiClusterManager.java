package com.talrato.moment.map;

import android.content.Context;
import android.os.AsyncTask;

import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.map.model.PointOfInterest;
import com.google.common.collect.Sets;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Cluster manager that keeps track of the added points of interest and computes clusters asynchronously.
 */
public class PoiClusterManager
    extends ClusterManager<PointOfInterest>
{
    private static final String TAG = "a";
    /**
     * Tracks what addPoi handed to the superclass, so a duplicate is never added twice.
     */
    private final Set<PointOfInterest> pois = Sets.newHashSet();

    private final com.google.android.gms.maps.GoogleMap map;
    /**
     * Guards task: cancelling the running task and starting its replacement is one step.
     */
    private final ReadWriteLock taskLock = new ReentrantReadWriteLock();
    private ClusterTask task = new ClusterTask(null);

    public PoiClusterManager(Context context, com.google.android.gms.maps.GoogleMap map) {
        super(context, map);
        this.map = map;
    }

    public void loadClusters(ValueConsumer<Set<? extends com.google.maps.android.clustering.Cluster<PointOfInterest>>> callback) {
        // The write lock makes cancelling and replacing the task one step. Two callers therefore
        // never both leave a task running.
        Lock lock = taskLock.writeLock();
        lock.lock();
        try {
            task.cancel(true);
            task = new ClusterTask(callback);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Float[]{map.getCameraPosition().zoom});
        } finally {
            lock.unlock();
        }
    }

    /**
     * With force, all items read from getAlgorithm() are removed and added again. cluster() runs in both cases.
     */
    public void refreshClusters(boolean force) {
        if (force) {
            Collection<PointOfInterest> items = getAlgorithm().getItems();
            // Item keys are built for the debug log only.
            Logger.debug(TAG, "cluster:: " + items.size() + ", " + Stream.fromIterable(items).map(PoiClusterManager::interestKey).collect(Collectors.toList()));
            clearItems();
            addItems(items);
        }
        cluster();
    }

    private static String interestKey(PointOfInterest p) {
        return p.place.id + "/" + p.place.name;
    }

    public boolean addPoi(PointOfInterest p) {
        if (pois.add(p)) {
            super.addItem(p);
            return true;
        }
        return false;
    }

    public void addPois(Collection<PointOfInterest> list) {
        for (PointOfInterest p : list) addPoi(p);
    }

    public void removePois(Collection<PointOfInterest> list) {
        for (PointOfInterest p : list) removePoi(p);
    }

    public boolean removePoi(PointOfInterest p) {
        if (pois.remove(p)) {
            removeItem(p);
            return true;
        }
        return false;
    }

    public void clearPois() {
        pois.clear();
        clearItems();
    }

    /**
     * Unlike clearPois, this leaves the items already given to the superclass in place.
     */
    public void clearPoiSet() {
        pois.clear();
    }

    public class ClusterTask extends AsyncTask<Float, Void, Set<? extends com.google.maps.android.clustering.Cluster<PointOfInterest>>> {
        private ValueConsumer<Set<? extends com.google.maps.android.clustering.Cluster<PointOfInterest>>> listener;

        public ClusterTask(ValueConsumer<Set<? extends com.google.maps.android.clustering.Cluster<PointOfInterest>>> listener) {
            this.listener = listener;
        }

        /**
         * The listener runs on the background thread. It must not touch views or block for long.
         */
        @Override protected Set<? extends com.google.maps.android.clustering.Cluster<PointOfInterest>> doInBackground(Float... zoom) {
            Set<? extends com.google.maps.android.clustering.Cluster<PointOfInterest>> clusters = getAlgorithm().getClusters(zoom[0]);
            if (listener != null) listener.accept(clusters);
            return clusters;
        }

        /**
         * Runs on the main thread after doInBackground and hands the clusters to the renderer.
         */
        @Override protected void onPostExecute(Set<? extends com.google.maps.android.clustering.Cluster<PointOfInterest>> cs) {
            getRenderer().onClustersChanged(cs);
        }
    }
}
