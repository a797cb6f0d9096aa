package com.dravaren.test;

import com.dravaren.featurepack.SparkAsyncBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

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
}
