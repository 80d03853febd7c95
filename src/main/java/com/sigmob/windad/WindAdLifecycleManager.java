/*
 * Forwards Android activity lifecycle events from one Application to every registered
 * LifecycleListener. initialize builds a single shared instance, which registers a callback object
 * with the Application. Each callback calls a matching dispatch method, and that method loops over
 * the listener set. Pause also notifies the event tracker before any listener. Save-state events
 * are ignored, and listeners are only ever added, never removed.
 */
package com.sigmob.windad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.sigmob.sdk.base.common.logging.SdkLog;

import java.util.HashSet;
import java.util.Set;

public class WindAdLifecycleManager {
    private static WindAdLifecycleManager instance;
    /**
     * Listeners are unordered, so the order in which they are called is not defined.
     */
    private final Set<LifecycleListener> listeners = new HashSet<>();

    WindAdLifecycleManager(Application application) {

        // A failure here is logged with only its message, so the instance still exists but never
        // receives lifecycle callbacks.
        try {
            registerCallbacks(application);
        } catch (Throwable throwable) {

            SdkLog.error(throwable.getMessage());
        }
    }

    public static void initialize(Application context) {
        // Double-checked creation: only the first call's Application is used, and later calls do
        // nothing.
        if (instance == null) {
            synchronized (WindAdLifecycleManager.class) {
                if (instance == null) {
                    instance = new WindAdLifecycleManager(context);
                }
            }
        }
    }

    private void registerCallbacks(Application context) {
        context.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                dispatchCreate(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

                dispatchStart(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {

                dispatchResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

                dispatchPause(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {

                dispatchStop(activity);
            }

            // Left empty, so no listener is told when state is saved.
            @Override
            public void onActivitySaveInstanceState(
                    Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {


                dispatchDestroy(activity);
            }
        });
    }

    final void dispatchCreate(Activity activity) {
        for (LifecycleListener observer : listeners) {
            observer.onCreate(activity);
        }
    }

    final void dispatchStart(Activity activity) {
        for (LifecycleListener observer : listeners) {
            observer.onStart(activity);
        }
    }

    final void dispatchPause(Activity activity) {

        // The tracker is notified before the listeners, on every activity pause.
        com.sigmob.sdk.base.common.eventTrack.EventTracker.getInstance().onPause();

        for (LifecycleListener observer : listeners) {
            observer.onPause(activity);
        }
    }

    final void dispatchResume(Activity activity) {
        for (LifecycleListener observer : listeners) {
            observer.onResume(activity);
        }
    }

    final void dispatchStop(Activity activity) {
        for (LifecycleListener observer : listeners) {
            observer.onStop(activity);
        }
    }

    /**
     * Returns null until initialize has run.
     */
    public static WindAdLifecycleManager getInstance() {
        return instance;
    }

    final void dispatchDestroy(Activity activity) {
        for (LifecycleListener observer : listeners) {
            observer.onDestroy(activity);
        }
    }

    public void addLifecycleListener(LifecycleListener listener) {
        // Null is ignored, and a listener equal to one already held is stored only once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
