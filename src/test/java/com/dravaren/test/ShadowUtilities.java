package com.dravaren.test;

import com.dravaren.featurepack.Utilities;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Static: the module is built once per sandbox, maybe before this shadow was active, and a static
 * shadow method needs no shadow instance.
 */
@Implements(Utilities.class)
public class ShadowUtilities
{
    @Implementation
    protected static void notifyMessageBoxButtonPressed(Object box, int buttonIndex)
    {
        Engine.record("notifyMessageBoxButtonPressed", box, buttonIndex);
    }

    @Implementation
    protected static void notifyDismiss(Object box)
    {
        Engine.record("notifyDismiss", box);
    }
}
