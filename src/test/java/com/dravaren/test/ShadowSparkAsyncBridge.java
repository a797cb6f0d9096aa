/*
 * Robolectric shadow that records SparkAsyncBridge's resolve and reject calls through
 * Engine.record. Its settle method pushes a future through the real attach, then reads back the
 * value that was resolved.
 */
package com.dravaren.test;

import com.dravaren.featurepack.SparkAsyncBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CompletableFuture;

@Implements(SparkAsyncBridge.class)
public class ShadowSparkAsyncBridge
{
    @Implementation
    protected static void nativeResolveVoid(long id)
    {
        Engine.record("nativeResolveVoid", id);
    }

    @Implementation
    protected static void nativeResolveObject(long id, Object value)
    {
        Engine.record("nativeResolveObject", id, value);
    }

    @Implementation
    protected static void nativeReject(long id, String message)
    {
        Engine.record("nativeReject", id, message);
    }

    /**
     * Id counter for settle, shared by all calls in the JVM. Ids start at 1 and only grow, because
     * nothing here resets the counter.
     */
    private static long s_Id;

    /**
     * Hands the future to the engine as the bridge does, runs the main looper and gives the
     * AdProcessInfo it resolved to as "status|code|message|extra|waterfall|test", or "pending".
     */
    public static String settle(CompletableFuture<?> future)
    {
        // A fresh id on each call keeps a resolution recorded by an earlier settle from matching
        // this one.
        long id = ++s_Id;
        SparkAsyncBridge.attach(id, future, SparkAsyncBridge.RESOLVE_OBJECT);
        // Resolutions that wait on the main looper are recorded only after this runs; without it,
        // settle returns "pending".
        Game.idle();
        for (Object[] call : Engine.calls("nativeResolveObject"))
            if (call[0].equals(id))
            {
                StringBuilder info = new StringBuilder();
                for (String field : new String[] {"status", "errorCode", "errorMessage", "extraInfo", "waterfallName", "waterfallTestName"})
                    info.append(info.length() == 0 ? "" : "|").append((Object) ReflectionHelpers.getField(call[1], field));
                return info.toString();
            }
        return "pending";
    }
}
