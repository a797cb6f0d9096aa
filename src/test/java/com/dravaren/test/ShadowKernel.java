/*
 * Robolectric shadow that replaces Kernel's static callbacks for destroy, permission results,
 * reachability, window insets, frame ticks, UI-thread tasks and audio focus. Each passes its
 * method name and arguments to Engine.record, and the real code is skipped. Because the methods
 * are static, no shadow instance is needed.
 */
package com.dravaren.test;

import com.dravaren.spark.kernel.Kernel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Records what Kernel tells the engine.
 */
@Implements(Kernel.class)
public class ShadowKernel
{
    @Implementation
    protected static void nativeOnDestroy()
    {
        Engine.record("nativeOnDestroy");
    }

    @Implementation
    protected static void nativeOnPermissionsRequestResult(int requestCode, String[] permissions, int[] grantResults)
    {
        Engine.record("nativeOnPermissionsRequestResult", requestCode, permissions, grantResults);
    }

    @Implementation
    protected static void nativeOnReachabilityChanged()
    {
        Engine.record("nativeOnReachabilityChanged");
    }

    @Implementation
    protected static void nativeSetWindowInsets(int left, int top, int right, int bottom)
    {
        Engine.record("nativeSetWindowInsets", left, top, right, bottom);
    }

    @Implementation
    protected static void nativeChoreographerFrameCallback(long frameTimeNanos)
    {
        // The nanosecond time is boxed to a Long, so a test must compare it with a long: Long 16L
        // equals it, but Integer 16 never does.
        Engine.record("nativeChoreographerFrameCallback", frameTimeNanos);
    }

    @Implementation
    protected static void nativeInvokeOnUIThread(long taskId)
    {
        Engine.record("nativeInvokeOnUIThread", taskId);
    }

    @Implementation
    protected static void nativeAudioFocusChanged(Object focusRequest, int focusChange)
    {
        Engine.record("nativeAudioFocusChanged", focusRequest, focusChange);
    }
}
