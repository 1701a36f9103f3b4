/*
 * Builds and holds one process-wide set of six session services, each given this manager to reach
 * the others through its public fields and its Context. startAll, stopAll and resetAll pass each
 * lifecycle call to every service in creation order, with the task scheduler first. getInstance
 * creates the set on first use.
 */
package com.talrato.moment.service.core;

import android.content.Context;

import com.talrato.moment.base.Logger;
import com.google.common.collect.Lists;

import java.util.List;

public class ServiceManager {

    private static final String TAG = "d";

    /**
     * volatile so the double-checked creation in getInstance never publishes a partly built
     * manager.
     */
    private static volatile ServiceManager INSTANCE;

    /**
     * Order of creation is the order of every lifecycle call.
     */
    private final List<SessionBase> services = Lists.newArrayList();

    public TaskScheduler polling;
    public SocialService relationships;
    public MessageService messages;
    public EventService events;
    public PurchaseManager notifications;
    public UserManager settings;

    protected final Context context;

    private ServiceManager(Context context) {
        // Set before any service is built, since MessageService's constructor reads owner.context.
        this.context = context;

        services.add(polling = new TaskScheduler(this));
        services.add(relationships = new SocialService(this));
        services.add(messages = new MessageService(this));
        services.add(events = new EventService(this));
        services.add(notifications = new PurchaseManager(this));
        services.add(settings = new UserManager(this));
    }

    public static ServiceManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (ServiceManager.class) {
                if (INSTANCE == null)
                    INSTANCE = new ServiceManager(context.getApplicationContext());
            }
        }
        return INSTANCE;
    }

    /**
     * Stops the services but keeps the instance, so getInstance later returns the same stopped
     * manager.
     */
    public static void stopInstance() {
        if (INSTANCE != null)
            INSTANCE.stopAll();
    }

    public void startAll() {
        for (SessionBase service : services) {
            service.onStart();
            Logger.debug(TAG, "Core service [" + service.getClass().getSimpleName() + "] is started.");
        }
    }

    public void stopAll() {
        for (SessionBase service : services) {
            service.onStop();
            Logger.debug(TAG, "Core service [" + service.getClass().getSimpleName() + "] is stopped.");
        }
    }

    /**
     * Clears each service's state without stopping it, so registered tasks and receivers stay
     * active.
     */
    public void resetAll() {
        for (SessionBase service : services)
            service.onReset();
    }
}
