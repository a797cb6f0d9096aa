/*
 * Wraps constructors, a cast and a field write that exist only on newer API levels in static
 * methods marked @RequiresApi. Callers such as Kernel keep the SDK check at the call site, and the
 * newer types are touched only inside these small methods.
 */
package com.dravaren.spark.kernel;

import android.app.NotificationChannel;
import android.media.AudioFocusRequest;
import android.os.Build;
import android.view.WindowManager;
import android.window.OnBackInvokedCallback;

import androidx.annotation.RequiresApi;

public final class ApiModelHelper
{
    @RequiresApi(Build.VERSION_CODES.O)
    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance)
    {
        return new NotificationChannel(id, name, importance);
    }

    @RequiresApi(api = android.os.Build.VERSION_CODES.O)
    public static AudioFocusRequest.Builder createAudioFocusRequestBuilder(int _focusGain)
    {
        return new AudioFocusRequest.Builder(_focusGain);
    }

    @RequiresApi(api = android.os.Build.VERSION_CODES.TIRAMISU)
    public static OnBackInvokedCallback toOnBackInvokedCallback(Object _ptr)
    {
        // A ClassCastException is thrown if the object is not an OnBackInvokedCallback.
        return (OnBackInvokedCallback)_ptr;
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams _layoutParam, int _mode)
    {
        _layoutParam.layoutInDisplayCutoutMode = _mode;
    }
}
