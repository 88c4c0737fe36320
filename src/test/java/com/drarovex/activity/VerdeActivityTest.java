/*
 * Checks that the manifest's launcher is VerdeActivity, that creating it publishes the instance
 * through getActivity, and that ThreadUtils.runOnGlThread lands on the GLSurfaceView's render
 * thread.
 */
package com.drarovex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.drarovex.utils.ThreadUtils;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerdeActivityTest {

    @Test
    public void launcherStartsVerdeActivityWhoseGlThreadRunsQueuedRunnables() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        assertEquals(VerdeActivity.class.getName(), launch.getComponent().getClassName());
        // setup runs onCreate, which is what sets the static instance and creates the view with
        // its renderer.
        assertEquals(Robolectric.buildActivity(VerdeActivity.class, launch).setup().get(), VerdeActivity.getActivity());

        CompletableFuture<String> thread = new CompletableFuture<>();
        // The thread's name is captured inside the runnable, as GLSurfaceView names its render
        // thread with a GLThread prefix.
        ThreadUtils.runOnGlThread(() -> thread.complete(Thread.currentThread().getName()));
        // The timeout makes the test fail rather than hang if the runnable is never run.
        assertTrue(thread.get(5, TimeUnit.SECONDS).startsWith("GLThread"));
    }
}
