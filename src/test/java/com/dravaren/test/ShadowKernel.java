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
}
