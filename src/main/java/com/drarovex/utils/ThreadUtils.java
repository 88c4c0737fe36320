package com.drarovex.utils;

import com.drarovex.activity.VerdeActivity;

public class ThreadUtils {

    /** Queues the runnable on the GL thread of the running VerdeActivity's GLSurfaceView. */
    public static void runOnGlThread(Runnable runnable) {
        VerdeActivity.getActivity().getGLSurfaceView().queueEvent(runnable);
    }
}
