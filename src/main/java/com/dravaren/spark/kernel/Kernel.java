/*
 * Bridges a native engine to the Android activity as an ActivityModule whose lifecycle hooks set
 * up orientation locking, a splash screen, immersive full-screen mode and a persisted scheduler
 * job counter. Its public methods are called to query or act on the device, and results go back
 * through static native callbacks for permissions, reachability, window insets, Choreographer
 * frames, audio focus and UI-thread tasks. The live instance sits in a static field from
 * construction until onDestroy. Members that use m_Activity need onCreate to have run first, and
 * startChoreographer is the only one that defers until then. Work that touches views or windows is
 * posted with runOnUiThread.
 */
package com.dravaren.spark.kernel;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Choreographer;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.net.ConnectivityManagerCompat;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.dravaren.module.ActivityModule;
import com.safedk.android.utils.Logger;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.look.Slook;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class Kernel extends ActivityModule
{
    ////////////////////////////////////////////////////////////////////////////

    private static final String TAG = "Kernel";

    /**
     * Pairs the handle that releaseAudioFocus and nativeAudioFocusChanged use with the
     * AudioManager request result code.
     */
    public static class RequestAudioFocusResult
    {
        public RequestAudioFocusResult(Object focusRequest, int result)
        {
            FocusRequest = focusRequest;
            Result = result;
        }

        /**
         * An AudioFocusRequest on API 26 and later, otherwise the AudioFocusChangeListener itself;
         * see requestAudioFocus.
         */
        final public Object FocusRequest;
        final public int Result;
    }

    /**
     * Forwards every focus change to native code together with m_FocusListener, so native code can
     * match a change against the handle it got in RequestAudioFocusResult.FocusRequest.
     */
    static class AudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener
    {
        /**
         * Set by requestAudioFocus right after the request is made; until then it is null.
         */
        public Object m_FocusListener = null;

        /**
         * Turns a focus code into its constant name; a value outside the eight cases, e.g. 42,
         * becomes "AUDIO_FOCUS_UNKNOWN(42)".
         */
        static String audioFocusToString(int focusChange)
        {
            switch(focusChange)
            {
                case AudioManager.AUDIOFOCUS_NONE: return "AUDIOFOCUS_NONE";
                case AudioManager.AUDIOFOCUS_GAIN: return "AUDIOFOCUS_GAIN";
                case AudioManager.AUDIOFOCUS_LOSS: return "AUDIOFOCUS_LOSS";
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT: return "AUDIOFOCUS_GAIN_TRANSIENT";
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: return "AUDIOFOCUS_LOSS_TRANSIENT";
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK: return "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK";
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: return "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK";
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE: return "AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE";
            }

            return "AUDIO_FOCUS_UNKNOWN(" + focusChange + ")";
        }

        @Override
        public void onAudioFocusChange(int focusChange)
        {
            nativeAudioFocusChanged(m_FocusListener, focusChange);
        }
    }

    /////////////////////////////////////////////////////

    private Activity m_Activity = null;

    /**
     * Lock state seen by the last updateOrientationLock call; that method acts only when the
     * system setting differs from it.
     */
    private boolean m_WasOrientationLocked = false;
    /**
     * Requested orientation captured in onCreate and restored by enableRotation when auto-rotate
     * is turned back on.
     */
    private int m_ManifestOrientation = 0;

    private SplashScreen m_SplashScreen = null;

    private static Kernel m_Instance;

    /**
     * Created once by startChoreographer and reused; onPause removes and onResume re-posts this
     * same object.
     */
    private Choreographer.FrameCallback m_FrameCallback = null;
    /**
     * Checked by the frame callback before it re-posts itself, so clearing it ends the frame chain
     * at the next frame.
     */
    private boolean m_UseChoreographer = false;
    /**
     * Set when startChoreographer runs before onCreate; onCreate then starts it.
     */
    private boolean m_ChoreographerStartPending = false;
    /**
     * Next id handed out by scheduleWork; loaded from and saved to the activity's preferences so
     * ids keep growing across restarts.
     */
    private long m_NextSchedulerJobId = 1;

    public Kernel()
    {
        // Published before onCreate, so getInstance can return this object while m_Activity is
        // still null.
        m_Instance = this;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState)
    {
        m_Activity = activity;

        Log.d(TAG, "onCreate(activity: \"" + activity + "\")");

        boolean isOrientationLocked = isOrientationLocked();
        // Read before updateOrientationLock can change it, so it holds the orientation the
        // activity started with.
        m_ManifestOrientation = activity.getRequestedOrientation();
        m_WasOrientationLocked = isOrientationLocked;
        // The stored state is set to the opposite of the current one so the updateOrientationLock
        // call below always sees a change: a locked setting pins the current orientation, an
        // unlocked one reapplies the orientation read above.
        m_WasOrientationLocked = !m_WasOrientationLocked;
        updateOrientationLock();

        m_SplashScreen = new SplashScreen(m_Activity);

        showLowMemoryWarningIfApplicable();

        ensureImmersiveMode();

        // Restores the counter persisted by scheduleWork; 1 is used when nothing was saved.
        SharedPreferences sharedPref = m_Activity.getPreferences(Context.MODE_PRIVATE);
        if(sharedPref!=null)
            m_NextSchedulerJobId = sharedPref.getLong("SparkKernel.NextSchedulerJobId", 1);

        m_SplashScreen.showSplashScreen();

        // Completes a startChoreographer call that arrived while m_Activity was still null.
        if(m_ChoreographerStartPending)
            startChoreographer();
    }

    @Override
    public void onDestroy()
    {
        Log.d(TAG, "onDestroy()");

        // Native code is told first, while m_Instance is still set.
        nativeOnDestroy();

        // The reachability observer goes with the activity; a later register call starts it again.
        if(m_ConnectivityManager != null)
        {
            try
            {
                m_ConnectivityManager.unregisterNetworkCallback(networkCallback);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            m_ConnectivityManager = null;
        }

        // getInstance returns null from here on.
        m_Instance = null;
    }

    @Override
    public void onResume()
    {
        Log.d(TAG, "onResume()");

        ensureImmersiveMode();

        if(m_UseChoreographer)
            m_Activity.runOnUiThread(() -> Choreographer.getInstance().postFrameCallback(m_FrameCallback));
    }

    @Override
    public void onPause()
    {
        Log.d(TAG, "onPause()");

        if(m_UseChoreographer)
            m_Activity.runOnUiThread(() -> Choreographer.getInstance().removeFrameCallback(m_FrameCallback));
    }

    public boolean hasPermission(String _permission)
    {
        // True only when the permission is currently granted.
        return ContextCompat.checkSelfPermission(m_Activity, _permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean shouldShowRequestPermissionRationale(String _permission)
    {
        return ActivityCompat.shouldShowRequestPermissionRationale(m_Activity, _permission);
    }

    /**
     * The answer arrives later through onRequestPermissionsResult with the same request code.
     */
    public void requestPermissions(int _requestCode, String[] _permissions)
    {
        ActivityCompat.requestPermissions(m_Activity, _permissions, _requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int _requestCode, String[] _permissions, int[] _grantResults)
    {
        // The arrays are passed as received; grant results line up index by index with the
        // permission names.
        nativeOnPermissionsRequestResult(_requestCode, _permissions, _grantResults);
    }

    /**
     * Returns false for the six volume, mute, camera and zoom key codes and true for every other
     * code.
     */
    public static boolean filterNativeKey(KeyEvent _event)
    {
        int code = _event.getKeyCode();

        // TODO: Find out and properly document all interesting keys to be filtered out.
        switch (code)
        {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_ZOOM_IN:
            case KeyEvent.KEYCODE_ZOOM_OUT:
            {
                return false;
            }
        }

        return true;
    }

    public static native void nativeOnPermissionsRequestResult(int _requestCode, String[] _permissions, int[] _grantResults);

    public static native void nativeOnDestroy();

    public static native void nativeChoreographerFrameCallback(long _frameTimeNanos);

    /**
     * Null before the first construction and after onDestroy.
     */
    public static Kernel getInstance()
    {
        return m_Instance;
    }

    public Activity getMainActivity()
    {
        return m_Activity;
    }

    private ConnectivityManager m_ConnectivityManager = null;
    /**
     * Only loss and capability changes notify native code; onAvailable calls just the base method,
     * so the new state has to be read back through isNetworkAvailable or isActiveNetworkMetered.
     */
    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback()
    {
        @Override
        public void onAvailable(Network network)
        {
            super.onAvailable(network);
        }

        @Override
        public void onLost(Network network)
        {
            super.onLost(network);
            nativeOnReachabilityChanged();
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities)
        {
            super.onCapabilitiesChanged(network, networkCapabilities);
            nativeOnReachabilityChanged();
        }
    };

    public static native void nativeOnReachabilityChanged();

    public void registerReachabilityObserver()
    {
        // Registers only once until onDestroy releases it. m_ConnectivityManager is set before
        // requestNetwork, so later calls return here even if that request threw.
        if(m_ConnectivityManager != null)
            return;

        // Matches networks with internet capability over Wi-Fi or cellular; several transport
        // types in one request are combined with OR.
        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();

        try
        {
            m_ConnectivityManager = (ConnectivityManager) m_Activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            m_ConnectivityManager.requestNetwork(networkRequest, networkCallback);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Uses the active NetworkInfo; false when there is no active network or any call throws.
     */
    public boolean isNetworkAvailable()
    {
        try
        {
            ConnectivityManager cm = (ConnectivityManager) m_Activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return  null != activeNetwork && activeNetwork.isConnectedOrConnecting();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    public boolean isActiveNetworkMetered()
    {
        try
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) m_Activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            return ConnectivityManagerCompat.isActiveNetworkMetered(connectivityManager);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    public float getCurrentScreenScale()
    {
        // Density factor, e.g. 2.0 when one dp spans two pixels.
        return m_Activity.getResources().getDisplayMetrics().density;
    }

    ////////////////////////////////////////////////////////////////////////////

    public WebHost createWebHost()
    {
        return new WebHost(m_Activity);
    }

    public AlertDialog createAlertDialog(String _title, String _message, int _buttonStyle, int _defaultButton, String[] _customButtonLabels)
    {
        return new AlertDialog(m_Activity, _title, _message, _buttonStyle, _defaultButton, _customButtonLabels);
    }

    public void setKeepScreenOn(boolean screenOn)
    {
        doSetKeepScreenOn(screenOn);
    }

    private void doSetKeepScreenOn(final boolean _screenOn)
    {
        // Posted to the UI thread, where window flags are changed; a missing window is ignored.
        m_Activity.runOnUiThread(() -> {
            Window window = m_Activity.getWindow();
            if(window == null)
                return;

            // Skips the add or clear when the flag already matches the request.
            boolean keepScreenOnAlready = (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) !=0 ;
            if(_screenOn == keepScreenOnAlready)
                return;

            if(_screenOn)
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            else
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        });
    }

    ////////////////////////////////////////////////////////////////////////////

    public String getUniqueDeviceId()
    {
        return Security.getUniqueDeviceId(m_Activity);
    }

    public String getUniqueDeviceId(String _salt)
    {
        return Security.getUniqueDeviceId(m_Activity, _salt);
    }

    public static String getRootCertificatesBundle()
    {
        return Security.getRootCertificatesBundle();
    }

    ////////////////////////////////////////////////////////////////////////////

    private long getTotalMemorySizeFromProc()
    {
        // Reads only the first line, in the form "MemTotal: 2048000 kB": token 1 is the size in
        // kB, so this returns 2048000 × 1024 = 2097152000 bytes. Any failure, including a null
        // line from an empty file, returns 0.
        try
        {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            String line = bufferedReader.readLine();

            String[] split = line.split("\\s+");
            long totalMem = Long.parseLong(split[1]) * 1024;

            bufferedReader.close();

            return totalMem;
        }
        catch(Exception e)
        {
            return 0;
        }
    }

    /**
     * Reads MemoryInfo.totalMem by reflection, so the field is looked up at run time; a missing
     * field throws NoSuchFieldException, which like any other failure returns 0.
     */
    private long getTotalMemoryFromActivityManager()
    {
        try
        {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) m_Activity.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(memoryInfo);

            Class<?> memoryInfoClass = ActivityManager.MemoryInfo.class;
            Field totalMemField = memoryInfoClass.getField("totalMem");
            return totalMemField.getLong(memoryInfo);
        }
        catch(Exception e)
        {
            return 0;
        }
    }

    public long getTotalMemorySize()
    {
        long totalMemoryFromActivityManager = getTotalMemoryFromActivityManager();
        // 0 from the ActivityManager path means failure, so /proc/meminfo is tried next; 0 from
        // both means unknown.
        if(0 == totalMemoryFromActivityManager)
            return getTotalMemorySizeFromProc(); // use fallback

        return totalMemoryFromActivityManager;
    }

    /**
     * E.g. 256 MiB total gives true, 2 GiB gives false, and an unknown size of 0 gives false.
     */
    public boolean isLowMemoryDevice()
    {
        // 300 × 1024 × 1024 = 314572800 bytes; the product fits in int before it is widened to
        // long.
        final long MinimumSystemMemory = 300 * 1024 * 1024;
        long totalMemory = getTotalMemorySize();

        if(totalMemory <= 0)
            return false; // we have unknown amount of memory, can't categorize as low memory

        if(totalMemory < MinimumSystemMemory)
            return true;

        return false;
    }

    ////////////////////////////////////////////////////////////////////////////

    public void showLowMemoryWarning()
    {
        // Posted so the dialog is built and shown on the UI thread.
        m_Activity.runOnUiThread(this::doShowLowMemoryWarning);
    }

    /**
     * Every way out closes the activity: the OK button calls finish, and a cancel by back key or
     * outside touch dismisses the dialog, whose dismiss listener also calls finish.
     */
    private void doShowLowMemoryWarning()
    {
        String buttonLabel = m_Activity.getString(android.R.string.ok);
        // The app name is formatted into the warning text's placeholder.
        String message = m_Activity.getString(R.string.low_memory_warning, m_Activity.getString(R.string.app_name));
        android.app.AlertDialog dlg = new android.app.AlertDialog.Builder(m_Activity).create();
        dlg.setMessage(message);
        dlg.setButton(android.app.AlertDialog.BUTTON_POSITIVE, buttonLabel, (dialog, which) -> m_Activity.finish());
        dlg.setOnDismissListener((_dlg) -> m_Activity.finish());
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
    }

    ////////////////////////////////////////////////////////////////////////////

    public void showLowMemoryWarningIfApplicable()
    {
        // Called from onCreate, so a low-memory device sees the warning on each start.
        if(isLowMemoryDevice())
            showLowMemoryWarning();
    }

    ////////////////////////////////////////////////////////////////////////////

    @RequiresApi(android.os.Build.VERSION_CODES.R)
    private Display getActivityDefaultDisplayImpl()
    {
        return m_Activity.getDisplay();
    }

    private Display getActivityDefaultDisplayImpl29()
    {
        return m_Activity.getWindowManager().getDefaultDisplay();
    }

    /**
     * Activity.getDisplay exists from API 30; older versions use the window manager's default
     * display.
     */
    public Display getActivityDefaultDisplay()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            return getActivityDefaultDisplayImpl();

        return getActivityDefaultDisplayImpl29();
    }

    ////////////////////////////////////////////////////////////////////////////

    private boolean isOrientationLocked()
    {
        // Locked means the auto-rotate setting is anything but 1; a missing setting reads as 0 and
        // so counts as locked.
        return Settings.System.getInt(m_Activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 1;
    }

    /**
     * Pins the orientation the screen is in now by combining the configuration's portrait or
     * landscape with the display rotation. Landscape at ROTATION_180 or ROTATION_270 becomes
     * reverse landscape, other landscape rotations plain landscape; portrait at ROTATION_0 or
     * ROTATION_270 becomes portrait, other rotations reverse portrait. Any other configuration
     * value leaves the request unchanged.
     */
    private void disableRotation()
    {
        int decetedOrientation = m_Activity.getResources().getConfiguration().orientation;
        switch(decetedOrientation)
        {
            case Configuration.ORIENTATION_LANDSCAPE:
            {
                int rotationID = getActivityDefaultDisplay().getRotation();
                switch(rotationID)
                {
                    case Surface.ROTATION_180:
                    case Surface.ROTATION_270:
                    {
                        m_Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        break;
                    }
                    default:
                    {
                        m_Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    }
                }

                break;
            }

            case Configuration.ORIENTATION_PORTRAIT:
            {
                int rotationID = getActivityDefaultDisplay().getRotation();
                switch(rotationID)
                {
                    case Surface.ROTATION_0:
                    case Surface.ROTATION_270:
                    {
                        m_Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    }

                    default:
                    {
                        m_Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        break;
                    }
                }
                break;
            }
        }
    }

    private void enableRotation()
    {
        m_Activity.setRequestedOrientation(m_ManifestOrientation);
    }

    /**
     * Edge-triggered: locked now and unlocked before calls disableRotation, unlocked now and
     * locked before calls enableRotation, and no change does nothing; the new state is always
     * stored.
     */
    public void updateOrientationLock()
    {
        boolean isOrientationLocked = isOrientationLocked();
        if(isOrientationLocked && !m_WasOrientationLocked)
        {
            disableRotation();
        }
        else if(!isOrientationLocked && m_WasOrientationLocked)
        {
            enableRotation();
        }

        m_WasOrientationLocked = isOrientationLocked;
    }

    /**
     * True for ROTATION_180, ROTATION_270 and any unlisted value; false only for ROTATION_0 and
     * ROTATION_90.
     */
    public boolean isOrientationReversed()
    {
        int rotationID = getActivityDefaultDisplay().getRotation();
        switch(rotationID)
        {
            case Surface.ROTATION_0:
            case Surface.ROTATION_90:
            {
                return false;
            }
        }

        return true;
    }

    /////////////////////////////////////////////////////

    @RequiresApi(Build.VERSION_CODES.R)
    private static void setDecorFitsSystemWindows30(final Window _window, final boolean _decorFitsSystemWindows)
    {
        _window.setDecorFitsSystemWindows(_decorFitsSystemWindows);
    }

    /**
     * Emulates the API 30 call with system UI flags: true clears the six hide and layout flags so
     * content stays inside the bars, false sets them so the bars hide and layout extends under
     * them. Other bits of the previous visibility are kept.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private static void setDecorFitsSystemWindows16(final View _decorView, final boolean _decorFitsSystemWindows)
    {
        final int prevSystemUiVisibility = _decorView.getSystemUiVisibility();
        if(_decorFitsSystemWindows)
        {
            int flags =
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    |View.SYSTEM_UI_FLAG_FULLSCREEN
                    |View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    |View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

            int newSystemUiVisibility = prevSystemUiVisibility & ~flags;
            _decorView.setSystemUiVisibility(newSystemUiVisibility);
        }
        else
        {
            int flags =
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    |View.SYSTEM_UI_FLAG_FULLSCREEN
                    |View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    |View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

            int newSystemUiVisibility = prevSystemUiVisibility | flags;
            _decorView.setSystemUiVisibility(newSystemUiVisibility);
        }
    }

    private static void setDecorFitsSystemWindows16(Window _window, boolean _decorFitsSystemWindows)
    {
        setDecorFitsSystemWindows16(_window.getDecorView(), _decorFitsSystemWindows);
    }

    public static void setDecorFitsSystemWindows(Window _window, boolean _decorFitsSystemWindows)
    {
        // Picks the implementation by SDK level; ensureImmersiveMode and the visibility listener
        // both go through here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            setDecorFitsSystemWindows30(_window, _decorFitsSystemWindows);
        else
            setDecorFitsSystemWindows16(_window, _decorFitsSystemWindows);
    }

    public void enterImmersiveMode()
    {
        // For callers off the UI thread; onCreate and onResume call ensureImmersiveMode directly.
        m_Activity.runOnUiThread(this::ensureImmersiveMode);
    }

    /**
     * Called from onCreate, onResume and enterImmersiveMode; each call reapplies every step and
     * replaces the global layout listener instead of adding another.
     */
    private void ensureImmersiveMode()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            final WindowManager.LayoutParams layoutParams = m_Activity.getWindow().getAttributes();
            // Lets content extend into the cutout area along the short screen edges.
            ApiModelHelper.setLayoutInDisplayCutoutMode(layoutParams, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            Window w = m_Activity.getWindow();
            w.setDecorFitsSystemWindows(false);
            WindowInsetsController controller = w.getInsetsController();
            // The three inset types are distinct bits, so adding them gives the same mask as OR.
            controller.hide(WindowInsets.Type.statusBars()
                    + WindowInsets.Type.navigationBars()
                    + WindowInsets.Type.displayCutout());

            // Hidden bars come back briefly on a swipe and hide again.
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }

        setDecorFitsSystemWindows(m_Activity.getWindow(), false);

        View decorView = m_Activity.getWindow().getDecorView();
        // Reapplies the flags whenever the system reports a visibility change, so bars that
        // reappear get hidden again.
        decorView.setOnSystemUiVisibilityChangeListener(
                (_flags) -> setDecorFitsSystemWindows(m_Activity.getWindow(), false)
        );

        listenWindowInsets(decorView);
    }

    /**
     * Kept with its view so the next listenWindowInsets call can remove the old listener from the
     * view it was added to.
     */
    private ViewTreeObserver.OnGlobalLayoutListener m_GlobalLayoutListener = null;
    private View m_GlobalLayoutListenerView = null;

    /**
     * Last insets sent to native code; applyLayout skips identical ones.
     */
    private Rect m_LastReportedInsets = null;
    private void listenWindowInsets(final View _decorView)
    {
        _decorView.setOnApplyWindowInsetsListener(
            (view, insets) ->
            {
                // From API 28 insets go to applyDisplayCutouts; older versions measure the decor
                // view in applyLayout instead.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                {
                    applyDisplayCutouts(insets);
                    return insets;
                }

                // the canonical way to get the safeInsets in < API28 is to register a global layout listener
                // and read the frame from the target view.
                applyLayout(_decorView);

                return insets;
            }
        );

        if(m_GlobalLayoutListenerView != null)
            m_GlobalLayoutListenerView.getViewTreeObserver().removeOnGlobalLayoutListener(m_GlobalLayoutListener);

        m_GlobalLayoutListener = () -> applyLayout(_decorView);
        m_GlobalLayoutListenerView = _decorView;
        _decorView.getViewTreeObserver().addOnGlobalLayoutListener(m_GlobalLayoutListener);
    }

    /**
     * Derives insets as the gap between the decor view and the real screen. E.g. on a 1080 × 2400
     * screen with the view at (0, 80) and a drawing rect of 0, 0, 1080, 2200: left 0, top 80,
     * right 1080 − (0 + 1080) = 0, bottom 2400 − (80 + 2200) = 120.
     */
    private void applyLayout(View _decorView)
    {
        final int[] location = new int[2];
        _decorView.getLocationOnScreen(location);

        final Rect frame = new Rect();
        _decorView.getDrawingRect(frame);
        // An empty rect gives no size to measure, so nothing is reported.
        if(frame.isEmpty())
            return;

        DisplayMetrics dm = new DisplayMetrics();
        // Real metrics cover the whole physical screen, including areas used by system bars.
        m_Activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);

        final int physicalHeightPixels = dm.heightPixels;
        final int physicalWidthPixels = dm.widthPixels;

        frame.left = location[0] + frame.left;
        frame.top = location[1] + frame.top;
        frame.right = physicalWidthPixels -(location[0] + frame.right);
        frame.bottom = physicalHeightPixels - (location[1] + frame.bottom);

        // A negative gap means the view reaches past the reported screen size; such frames are
        // dropped.
        if(frame.right < 0 || frame.bottom < 0)
            return;

        // Global layout fires often, so identical insets are not sent to native code again.
        if(null != m_LastReportedInsets && m_LastReportedInsets.equals(frame))
            return;

        m_LastReportedInsets = frame;
        nativeSetWindowInsets(frame.left, frame.top, frame.right, frame.bottom);
    }

    @RequiresApi(Build.VERSION_CODES.P)
    private void applyDisplayCutouts(WindowInsets _insets)
    {
        // Display cutouts are not reported.
    }

    public native static void nativeSetWindowDisplayCutouts(int left, int top, int right, int bottom);

    public native static void nativeSetWindowInsets(int left, int top, int right, int bottom);

    /////////////////////////////////////////////////////

    public boolean isUserInCall()
    {
        // Any state other than idle counts as in a call; any exception yields false.
        try
        {
            TelephonyManager tm = (TelephonyManager) m_Activity.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        }
        catch (Exception e)
        {
        }

        return false;
    }

    public native static void nativeInvokeOnUIThread(long _taskId);

    /**
     * Returns at once; the native task runs later on the UI thread, or immediately when already
     * called there.
     */
    public void runOnUiThreadAsync(final long _taskId)
    {
        m_Activity.runOnUiThread(() -> nativeInvokeOnUIThread(_taskId));
    }

    /**
     * Blocks the calling thread until the native task has run on the UI thread. Called on the UI
     * thread itself, runOnUiThread runs the task inline, so get returns without waiting. True when
     * the task finished, false if it threw or the wait was interrupted.
     */
    public boolean runOnUiThread(final long _taskId)
    {
        FutureTask<Boolean> task = new FutureTask<Boolean>(() -> {
            nativeInvokeOnUIThread(_taskId);

            return true;
        });

        m_Activity.runOnUiThread(task);

        boolean result = false;
        try
        {
            result = task.get();
        }
        catch(Exception e)
        {
        }

        return result;
    }

    public SplashScreen getSplashScreen()
    {
        return m_SplashScreen;
    }

    /**
     * Sends an ACTION_SEND intent with address, subject and body extras and a mailto ACTION_SENDTO
     * selector, so only apps that handle mailto are offered. Each part is URI-encoded, so
     * characters like & or ? in the subject can't break the query string.
     */
    public boolean sendEmail(String _reciever, String _subject, String _message, String _appChooserTitle)
    {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + Uri.encode(_reciever) + "?subject=" + Uri.encode(_subject) + "&body="+ Uri.encode(_message)));

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ _reciever });
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, _subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, _message);
        sendIntent.setSelector(emailIntent);

        try
        {
            Kernel.startActivity(m_Activity, Intent.createChooser(sendIntent, _appChooserTitle));
        }
        catch (ActivityNotFoundException ex)
        {
            // False only when no app can handle the chooser intent.
            return false;
        }

        return true;
    }

    /**
     * Returns the display rotation constant itself; an unexpected value falls back to ROTATION_0.
     */
    public int getInterfaceOrientation()
    {
        final Display display = getActivityDefaultDisplay();

        switch (display.getRotation())
        {
            case Surface.ROTATION_0: return Surface.ROTATION_0;
            case Surface.ROTATION_90: return Surface.ROTATION_90;
            case Surface.ROTATION_180: return Surface.ROTATION_180;
            case Surface.ROTATION_270: return Surface.ROTATION_270;
        }

        return Surface.ROTATION_0;
    }

    public int getSurfaceOrientation()
    {
        // Returns ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE as is and maps anything else to
        // ORIENTATION_UNDEFINED.
        int config = m_Activity.getResources().getConfiguration().orientation;
        if(config == Configuration.ORIENTATION_PORTRAIT || config == Configuration.ORIENTATION_LANDSCAPE)
            return config;

        return Configuration.ORIENTATION_UNDEFINED;
    }

    /**
     * Imitates strength by duty cycle: the duration in seconds is cut into 16 ms blocks, each on
     * for 16 × amplitude ms and off for the rest. E.g. 0.1 s at 0.5 gives 8 ms on, 8 ms off, 100 /
     * 16 + 0.5 = 6.75 truncated to 6 blocks, and a 13-entry pattern 0, 8, 8, and so on.
     */
    public void startVibrate(float _duration, float _amplitude)
    {
        float milisecondsPerVibration = 16.0f;
        Vibrator vib = (Vibrator) m_Activity.getSystemService(Context.VIBRATOR_SERVICE);
        if(!vib.hasVibrator())
            return;

        // The on time is truncated, so 16 × 0.3 = 4.8 gives 4 ms on and 12 ms off.
        long amplitudeMiliseconds = (long)(milisecondsPerVibration * _amplitude);
        long delayMiliseconds = (long)milisecondsPerVibration - amplitudeMiliseconds;

        float milisecondDuration = _duration * 1000.0f;

        int blocks = (int)(milisecondDuration / milisecondsPerVibration + 0.5f);
        // Durations under 8 ms round to zero blocks and do nothing.
        if(blocks == 0)
            return;

        // Entries alternate off and on times starting with off; entry 0 is a zero wait so
        // vibration starts at once.
        long[] pattern = new long[(blocks * 2) + 1];

        pattern[0] = 0;
        for(int i = 1; i < pattern.length - 1; i+=2)
        {
            pattern[i] = amplitudeMiliseconds;
            pattern[i+1] = delayMiliseconds;
        }

        // The repeat index -1 in both helpers plays the pattern once; any exception from the
        // vibrator is swallowed.
        try
        {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            {
                doStartVibrate(vib, pattern);
            }
            else
            {
                doStartVibrateLegacy(vib, pattern);
            }
        }
        catch(Exception e)
        {
        }
    }

    private void doStartVibrateLegacy(Vibrator _vibrator, long[] _pattern)
    {
        _vibrator.vibrate(_pattern,-1);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void doStartVibrate(Vibrator _vibrator, long[] _pattern)
    {
        _vibrator.vibrate(VibrationEffect.createWaveform(_pattern, -1));
    }

    /**
     * Shared by every instance: the Slook object is created on the first call, and this flag turns
     * false if initialize throws SsdkUnsupportedException.
     */
    static boolean m_HaveSlook = true;
    static Slook m_Slook;

    public boolean hasGalaxyNoteEdge()
    {
        if(Kernel.m_Slook == null)
        {
            if(m_HaveSlook)
            {
                // Assigned before initialize, so m_Slook stays set even when initialize throws.
                Kernel.m_Slook = new Slook();
                try
                {
                    m_Slook.initialize(m_Activity);
                }
                catch (SsdkUnsupportedException e)
                {
                    m_HaveSlook = false;
                }
            }
        }

        if(Kernel.m_Slook == null)
            return false;

        return Kernel.m_Slook.isFeatureEnabled(6);
    }

    /**
     * Posts the frame callback on the UI thread and marks the chain active; a call before onCreate
     * is deferred through m_ChoreographerStartPending.
     */
    public void startChoreographer()
    {
        if(m_Activity == null)
        {
            Log.d(TAG, "startChoreographer() - deferred, called before onCreate()");
            m_ChoreographerStartPending = true;
            return;
        }

        Log.d(TAG, "startChoreographer()");

        if(m_FrameCallback == null)
        {
            m_FrameCallback = new Choreographer.FrameCallback() {
                // Starts at -1 so the first frame always passes the check below.
                private long m_LastFrameTimeNanos = -1;
                @Override
                public void doFrame(long frameTimeNanos)
                {
                    // Choreographer callbacks fire once, so the callback re-posts itself at the
                    // start of every frame. It keeps running until removeFrameCallback in onPause,
                    // or until stopChoreographer.
                    if(!m_UseChoreographer)
                        return;
                    Choreographer.getInstance().postFrameCallback(this);
                    // If the same callback was posted twice it can fire twice with one frame time;
                    // this check sends each frame time to native code only once.
                    if(m_LastFrameTimeNanos != frameTimeNanos)
                        nativeChoreographerFrameCallback(frameTimeNanos);

                    m_LastFrameTimeNanos = frameTimeNanos;
                }
            };
        }

        m_Activity.runOnUiThread(() -> Choreographer.getInstance().postFrameCallback(m_FrameCallback));

        // Set after the post is queued; the callback reads it only at the next frame, by which
        // time it is true.
        m_UseChoreographer = true;
    }

    /**
     * Stops lazily: the pending callback sees the cleared flag at its next frame and does not
     * re-post; m_FrameCallback is kept for a later start.
     */
    public void stopChoreographer()
    {
        Log.d(TAG, "stopChoreographer()");
        m_UseChoreographer = false;
    }

    /**
     * Counts entries of /sys/devices/system/cpu whose whole name is cpu plus digits, e.g. cpu0 to
     * cpu7 gives 8, while cpufreq or cpuidle don't match. An unlistable directory gives 0, an
     * exception 1.
     */
    public int getNumCores()
    {
        try
        {
            class CpuFilter implements FileFilter
            {
                @Override
                public boolean accept(File pathname)
                {
                    if(Pattern.matches("cpu\\d+", pathname.getName()))
                        return true;

                    return false;
                }
            }

            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());
            if(files != null)
                return files.length;

            return 0;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * Takes seconds since the epoch and multiplies by 1000, e.g. 86400 becomes 86400000 ms, then
     * formats only the date in the user's date format.
     */
    public String getFormatedDateWithSystemLocale(long timestampSeconds)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestampSeconds * 1000);

        final java.text.DateFormat dateFormat = DateFormat.getDateFormat(m_Activity.getApplicationContext());
        return dateFormat.format(calendar.getTime());
    }

    /**
     * The parameter shadows the field of the same name, so this overload uses only the id passed
     * in. The id as decimal text is both the unique work name and a tag, and REPLACE makes a later
     * request with the same id supersede the earlier one.
     */
    void scheduleWork(long m_NextSchedulerJobId, String _uri, long _timestampSeconds)
    {
        String uniqueWorkName = String.valueOf(m_NextSchedulerJobId);

        Data data = new Data.Builder()
                .putString("uri", _uri)
                .build();

        long nowMilliseconds = Calendar.getInstance().getTimeInMillis();

        // Whole seconds until the target, e.g. target 1000 and now 940500 ms give 1000 − 940 = 60,
        // passed with TimeUnit.SECONDS.
        long delayMilliseconds = _timestampSeconds - (nowMilliseconds/1000);
        OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(ScheduleWorker.class)
                .setInitialDelay(delayMilliseconds, TimeUnit.SECONDS)
                .setInputData(data)
                .addTag(uniqueWorkName)
                .build();

        WorkManager.getInstance(m_Activity.getBaseContext())
                .enqueueUniqueWork(
                        uniqueWorkName,
                        ExistingWorkPolicy.REPLACE,
                        myWorkRequest);
    }

    /**
     * Hands out the current counter as the job id, schedules it, then persists the incremented
     * counter with commit so a restart continues from the next id. The returned id is what
     * rescheduleWork and cancelScheduledWork expect.
     */
    public long scheduleWork(String _uri, long _timestampSeconds)
    {
        long rVal = this.m_NextSchedulerJobId;
        scheduleWork(rVal, _uri, _timestampSeconds);

        m_NextSchedulerJobId++;

        SharedPreferences sharedPref = m_Activity.getPreferences(Context.MODE_PRIVATE);
        if(sharedPref!=null)
        {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong("SparkKernel.NextSchedulerJobId", m_NextSchedulerJobId);
            editor.commit();
        }

        return rVal;
    }

    /**
     * Reuses the job's name, so REPLACE swaps the old request for the new time and uri.
     */
    public long rescheduleWork(long _jobId, String _uri, long _timestampSeconds)
    {
        scheduleWork(_jobId, _uri, _timestampSeconds);
        return _jobId;
    }

    public void cancelScheduledWork(long _jobId)
    {
        // Same decimal name that scheduleWork used for this id.
        String uniqueWorkName = String.valueOf(_jobId);
        WorkManager.getInstance(m_Activity.getBaseContext()).cancelUniqueWork(uniqueWorkName);
    }

    /**
     * Set as the object is built; elapsedRealtime keeps counting in deep sleep and ignores
     * wall-clock changes, so the result is time since this Kernel was constructed.
     */
    private final long m_ConstructTimeMs = SystemClock.elapsedRealtime();
    public long getTimeSinceProcessStartMs()
    {
        return SystemClock.elapsedRealtime() - m_ConstructTimeMs;
    }

    public static native void nativeAudioFocusChanged(Object _focusRequest, int _focusChange);

    /**
     * On API 26 and later builds an AudioFocusRequest for game music with delayed gain allowed and
     * returns it as the handle; older versions request STREAM_MUSIC focus with the listener, which
     * is then the handle. The listener stores the same handle so focus changes reach native code
     * with the object the caller holds.
     */
    public RequestAudioFocusResult requestAudioFocus(Activity _activity)
    {
        AudioManager audioManager = (AudioManager)_activity.getSystemService(Context.AUDIO_SERVICE);
        AudioFocusChangeListener listener = new AudioFocusChangeListener();
        Object focusListener = null;
        int requestResult = AudioManager.AUDIOFOCUS_NONE;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();

            AudioFocusRequest focusRequest = ApiModelHelper.createAudioFocusRequestBuilder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(attributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(listener)
                    .build();

            focusListener = focusRequest;
            requestResult = audioManager.requestAudioFocus(focusRequest);
        }
        else
        {
            requestResult = audioManager.requestAudioFocus(
                    listener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);

            focusListener = listener;
        }

        listener.m_FocusListener = focusListener;

        return new RequestAudioFocusResult(focusListener, requestResult);
    }

    /**
     * The handle must come from requestAudioFocus on the same SDK level, since the cast follows
     * it: AudioFocusRequest from API 26, the listener below that. Null is ignored.
     */
    public void releaseAudioFocus(Activity _activity, Object _focusRequest)
    {
        if(_focusRequest == null)
            return;

        AudioManager audioManager = (AudioManager)_activity.getSystemService(Context.AUDIO_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            audioManager.abandonAudioFocusRequest((AudioFocusRequest)_focusRequest);
        }
        else
        {
            audioManager.abandonAudioFocus((AudioManager.OnAudioFocusChangeListener) _focusRequest);
        }
    }

    public void setClipboardText(String _clipText)
    {
        ClipboardManager clipboard = (ClipboardManager) m_Activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is null; only the text is set.
        ClipData clip = ClipData.newPlainText(null, _clipText);
        clipboard.setPrimaryClip(clip);
    }

    public boolean isUsingBatteryOptimisation()
    {
        PowerManager pm = (PowerManager) m_Activity.getSystemService(Context.POWER_SERVICE);
        boolean isIgnoringOptimizations = pm.isIgnoringBatteryOptimizations(m_Activity.getPackageName());
        // True while the app is not exempt from battery optimisation.
        return !isIgnoringOptimizations;
    }

    public void requestIgnoreBatteryOptimisation()
    {
        // Opens the system prompt for this package; no result comes back through this class.
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + m_Activity.getPackageName()));

        Kernel.startActivity(m_Activity, intent);
    }

    /**
     * The call is logged, then a null intent is ignored and any other starts the activity.
     * ActivityNotFoundException propagates to the caller.
     */
    public static void startActivity(Activity _activity, Intent _intent)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if(_intent == null)
            return;

        _activity.startActivity(_intent);
    }
}
