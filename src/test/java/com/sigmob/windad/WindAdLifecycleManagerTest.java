/*
 * Checks that a listener registered with the manager hears each step of one activity's full
 * lifecycle, in order and exactly once.
 */
package com.sigmob.windad;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WindAdLifecycleManagerTest {

    @Test
    public void registeredListenerHearsTheWholeLifecycleOnce() {
        final List<String> events = new ArrayList<>();
        LifecycleListener listener = new LifecycleListener() {
            @Override public void onCreate(Activity activity) { events.add("create"); }
            @Override public void onStart(Activity activity) { events.add("start"); }
            @Override public void onResume(Activity activity) { events.add("resume"); }
            @Override public void onPause(Activity activity) { events.add("pause"); }
            @Override public void onStop(Activity activity) { events.add("stop"); }
            @Override public void onDestroy(Activity activity) { events.add("destroy"); }
        };
        WindAdLifecycleManager.initialize(RuntimeEnvironment.getApplication());
        WindAdLifecycleManager.getInstance().addLifecycleListener(listener);
        // The same listener is added twice and a null once; the expected list still holds each
        // step once, so the manager must ignore both the duplicate and the null.
        WindAdLifecycleManager.getInstance().addLifecycleListener(listener);
        WindAdLifecycleManager.getInstance().addLifecycleListener(null);

        // Drives one activity through create, start and resume, then pause, stop and destroy.
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();

        // List equality also checks the order of the steps.
        assertEquals(List.of("create", "start", "resume", "pause", "stop", "destroy"), events);
    }
}
