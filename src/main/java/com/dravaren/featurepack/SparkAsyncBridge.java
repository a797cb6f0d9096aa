/*
 * Forwards the outcome of a CompletableFuture to native code, keyed by a caller-supplied callback
 * id. A failure goes to nativeReject with the exception message; a success goes to one of two
 * resolve calls, chosen by the behavior code.
 */
package com.dravaren.featurepack;

import android.app.Activity;
import android.os.Bundle;

import com.dravaren.module.ActivityModule;

import java.util.concurrent.CompletableFuture;

public class SparkAsyncBridge extends ActivityModule {

    public static final int RESOLVE_VOID = 0;
    public static final int RESOLVE_OBJECT = 1;

    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        super.onCreate(activity, bundle);
    }

    public static <T> void attach(final long callbackId, CompletableFuture<T> future, final int behavior) {
        // The callback runs on whichever thread completes the future, or at once on the caller's
        // thread if the future is already done. A behavior other than the two constants makes no
        // native call at all.
        future.whenComplete((result, ex) -> {
            // Single check for cancellation/exception
            if (ex != null) {
                nativeReject(callbackId, ex.getMessage());
            } else {
                // Jump directly to native invocation based on behavior
                if (behavior == RESOLVE_VOID) {
                    nativeResolveVoid(callbackId);
                } else if (behavior == RESOLVE_OBJECT) {
                    nativeResolveObject(callbackId, result);
                }
            }
        });
    }

    private static native void nativeResolveVoid(long id);
    private static native void nativeResolveObject(long id, Object value);
    private static native void nativeReject(long id, String message);
}
