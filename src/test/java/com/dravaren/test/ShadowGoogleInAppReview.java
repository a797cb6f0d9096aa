/*
 * Robolectric swaps GoogleInAppReview's two rate notices for these, which call Engine.record with
 * only the method name, no arguments, and skip the real methods.
 */
package com.dravaren.test;

import com.dravaren.sparkstore.google.inappreview.GoogleInAppReview;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Records what GoogleInAppReview tells the engine.
 */
@Implements(GoogleInAppReview.class)
public class ShadowGoogleInAppReview
{
    @Implementation
    protected void notifyRateSuceeded() { Engine.record("notifyRateSuceeded"); }

    @Implementation
    protected void notifyRateFailed() { Engine.record("notifyRateFailed"); }
}
