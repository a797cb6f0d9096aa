/*
 * Tests the Kernel singleton's device-facing services against Robolectric shadows, with
 * ShadowKernel applied and a fresh game started before each test. Each test sets up a shadowed
 * system service, calls a Kernel method, then checks the service's recorded state or the native
 * calls the Engine records. Areas covered are permissions, network and reachability, orientation,
 * window insets and flags, device id and certificates, and memory. Vibration, choreographer
 * frames, scheduled work, audio focus, clipboard, battery, email and running engine tasks on the
 * UI thread are covered too.
 */
package com.dravaren.spark.kernel;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.core.app.JobIntentService;

import com.dravaren.mopa1.gp.UnsolvedActivity;
import com.dravaren.test.Engine;
import com.dravaren.test.Game;
import com.dravaren.test.ShadowKernel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVibrator;

import java.util.Calendar;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowKernel.class)
public class KernelTest
{
    /**
     * All three are set by start before each test; the scheduling test calls start again to begin
     * a second game mid-test.
     */
    private ActivityController<UnsolvedActivity> game;
    private UnsolvedActivity activity;
    private Kernel kernel;

    @Before
    public void start()
    {
        game = Game.start();
        activity = game.get();
        kernel = Kernel.getInstance();
    }

    @Test
    public void permissionsAreCheckedAndRequestedAndTheResultReachesTheEngine()
    {
        // Only CAMERA is granted; RECORD_AUDIO stays denied and is flagged for showing a
        // rationale.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
        assertTrue(kernel.hasPermission(CAMERA));
        assertFalse(kernel.hasPermission(RECORD_AUDIO));
        assertTrue(kernel.shouldShowRequestPermissionRationale(RECORD_AUDIO));
        assertFalse(kernel.shouldShowRequestPermissionRationale(CAMERA));

        // The request code and permission array pass straight to the activity's permission
        // request.
        kernel.requestPermissions(7, new String[]{RECORD_AUDIO});
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertArrayEquals(new String[]{RECORD_AUDIO}, request.requestedPermissions);

        int[] results = {PackageManager.PERMISSION_DENIED};
        // Delivering the result through the activity forwards the code, permissions and results to
        // the engine with the same values.
        activity.onRequestPermissionsResult(7, request.requestedPermissions, results);
        assertArrayEquals(new Object[]{7, request.requestedPermissions, results}, Engine.last("nativeOnPermissionsRequestResult"));
    }

    @Test
    public void networkStateAndReachabilityChangesReachTheEngine()
    {
        ShadowConnectivityManager connectivity = shadowOf(activity.getSystemService(ConnectivityManager.class));
        // Wifi counts as unmetered and mobile as metered. With no active network, the kernel
        // reports neither available nor metered.
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        assertTrue(kernel.isNetworkAvailable());
        assertFalse(kernel.isActiveNetworkMetered());
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        assertTrue(kernel.isActiveNetworkMetered());
        connectivity.setActiveNetworkInfo(null);
        assertFalse(kernel.isNetworkAvailable());
        assertFalse(kernel.isActiveNetworkMetered());

        // Registering twice leaves one network callback, so repeated registration does not stack
        // observers.
        kernel.registerReachabilityObserver();
        kernel.registerReachabilityObserver();
        assertEquals(1, connectivity.getNetworkCallbacks().size());
        ConnectivityManager.NetworkCallback callback = connectivity.getNetworkCallbacks().iterator().next();
        Network wifi = ShadowNetwork.newInstance(1);
        // onAvailable alone reports nothing; each capabilities change and each loss reports once.
        callback.onAvailable(wifi);
        assertEquals(0, Engine.calls("nativeOnReachabilityChanged").size());
        callback.onCapabilitiesChanged(wifi, ShadowNetworkCapabilities.newInstance());
        assertEquals(1, Engine.calls("nativeOnReachabilityChanged").size());
        callback.onLost(wifi);
        assertEquals(2, Engine.calls("nativeOnReachabilityChanged").size());
    }

    private static NetworkInfo network(int type)
    {
        // A connected, available network of the given type, used to swap the active network.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    @Config(qualifiers = "land-xhdpi")
    public void screenFollowsTheDisplayRotationAndTheAutoRotateSetting()
    {
        // The xhdpi qualifier gives a screen scale of 2.0, and land gives landscape.
        assertEquals(2.0f, kernel.getCurrentScreenScale(), 0);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, kernel.getSurfaceOrientation());
        // No auto-rotate setting counts as locked: the start pins the shown orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // Rotations 0 to 3 come back unchanged as the interface orientation; 2 and 3 count as
        // reversed.
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        for (int rotation = 0; rotation < 4; rotation++)
        {
            display.setRotation(rotation);
            assertEquals(rotation, kernel.getInterfaceOrientation());
            assertEquals(rotation >= 2, kernel.isOrientationReversed());
        }

        // Turning auto-rotate on releases the lock to UNSPECIFIED.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        kernel.updateOrientationLock();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        // Turning auto-rotate off pins the current display. The loop left it at rotation 3, which
        // is reversed, so landscape becomes REVERSE_LANDSCAPE.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        kernel.updateOrientationLock();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void turningTheDeviceWithAutoRotateOnKeepsTheActivityAndTheKernel()
    {
        // Auto-rotate is on before the landscape change, so the change keeps the same activity and
        // kernel instead of replacing them.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        kernel.updateOrientationLock();
        RuntimeEnvironment.setQualifiers("+land");
        game.configurationChange();
        assertSame(activity, game.get());
        assertFalse(activity.isFinishing());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, activity.getResources().getConfiguration().orientation);
        assertSame(kernel, Kernel.getInstance());
    }

    @Test
    public void immersiveModeIsRestoredAndInsetsReachTheEngineOncePerChange()
    {
        WindowInsetsController controller = activity.getWindow().getInsetsController();
        // Starting from the default behaviour makes the change made by enterImmersiveMode visible.
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_DEFAULT);
        kernel.enterImmersiveMode();
        // The behaviour is set only once the looper has run.
        Game.idle();
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, controller.getSystemBarsBehavior());

        // Clears earlier calls so only inset reports caused by the two layouts below are counted.
        Engine.reset();
        activity.getWindow().setLayout(320, 400);
        Game.idle();
        activity.getWindow().getDecorView().requestLayout();
        Game.idle();
        // A resize and a second layout pass give one report, so unchanged insets are not sent
        // again.
        assertEquals(1, Engine.calls("nativeSetWindowInsets").size());
        assertArrayEquals(new Object[]{0, 0, 0, 70}, Engine.last("nativeSetWindowInsets"));
    }

    @Test
    public void keepScreenOnSetsAndClearsTheWindowFlag()
    {
        // Only the keep-screen-on bit is checked, so other window flags do not affect the result.
        kernel.setKeepScreenOn(true);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        kernel.setKeepScreenOn(false);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void deviceIdIsStablePerSaltAndRootCertificatesArePem()
    {
        // Ids are stable for the same salt, and no salt, "a" and "b" give three different ids.
        String id = kernel.getUniqueDeviceId();
        assertEquals(id, kernel.getUniqueDeviceId());
        String salted = kernel.getUniqueDeviceId("a");
        assertEquals(salted, kernel.getUniqueDeviceId("a"));
        assertNotEquals(id, salted);
        assertNotEquals(salted, kernel.getUniqueDeviceId("b"));

        // The static bundle is PEM text that opens with a BEGIN line and ends with an END line
        // plus newline.
        String bundle = Kernel.getRootCertificatesBundle();
        assertTrue(bundle.startsWith("-----BEGIN CERTIFICATE-----\n"));
        assertTrue(bundle.endsWith("-----END CERTIFICATE-----\n"));
    }

    @Test
    public void memoryDecidesTheLowMemoryDeviceAndItsWarningFinishesTheGame()
    {
        ShadowActivityManager manager = shadowOf(activity.getSystemService(ActivityManager.class));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 200L << 20 is 209,715,200 bytes, and the kernel calls that total a low-memory device.
        memory.totalMem = 200L << 20;
        manager.setMemoryInfo(memory);
        assertEquals(200L << 20, kernel.getTotalMemorySize());
        assertTrue(kernel.isLowMemoryDevice());
        // When the system reports 0, the kernel's total is above 300 MB, so a zero is not passed
        // through as is.
        memory.totalMem = 0;
        manager.setMemoryInfo(memory);
        assertTrue(kernel.getTotalMemorySize() > 300L << 20);
        assertFalse(kernel.isLowMemoryDevice());

        // Showing the warning does not finish the game; only pressing its positive button does,
        // after idling.
        kernel.showLowMemoryWarning();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Game needs more memory than this device has and will close.", shadowOf(warning).getMessage());
        assertFalse(activity.isFinishing());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Game.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vibrationPlaysTheDocumentedPatternAndNothingUnderEightMilliseconds()
    {
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        // 0.007 seconds is 7 ms, under the 8 ms floor, so no pattern is played.
        kernel.startVibrate(0.007f, 1f);
        assertNull(vibrator.getPattern());

        // 0.5 s at strength 0.75 gives a zero start delay, then 31 pairs of 12 ms on and 4 ms off.
        // That is 1 + 31 × 2 = 63 entries, 496 ms in all, with 12 of every 16 ms on.
        kernel.startVibrate(0.5f, 0.75f);
        long[] pattern = vibrator.getPattern();
        assertEquals(63, pattern.length);
        assertEquals(0, pattern[0]);
        for (int i = 1; i < pattern.length; i += 2)
        {
            assertEquals(12, pattern[i]);
            assertEquals(4, pattern[i + 1]);
        }
    }

    @Test
    public void choreographerFramesReachTheEngineWhileStartedAndResumed()
    {
        // Frames then come as the clock advances, so the self-posting callback lets the looper idle.
        ShadowChoreographer.setPaused(true);
        kernel.startChoreographer();
        // Two frames in two 20 ms steps while started and resumed; pausing stops them and resuming
        // brings them back.
        assertEquals(2, frames());
        game.pause();
        assertEquals(0, frames());
        game.resume();
        assertEquals(2, frames());
        // After stopChoreographer no frames arrive, even while resumed.
        kernel.stopChoreographer();
        assertEquals(0, frames());

        // A Kernel told to start before its onCreate still delivers frames once created, so the
        // start request is kept until then.
        Kernel early = new Kernel();
        early.startChoreographer();
        early.onCreate(activity, null);
        assertEquals(2, frames());
    }

    /**
     * Clears the Engine log, advances the main looper twice by 20 ms and counts frame callbacks; 2
     * means one frame per step.
     */
    private static int frames()
    {
        Engine.reset();
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        return Engine.calls("nativeChoreographerFrameCallback").size();
    }

    @Test
    public void smallServicesAnswerFromTheDevice()
    {
        assertNotNull(kernel.createWebHost());
        assertFalse(kernel.hasGalaxyNoteEdge());
        assertTrue(kernel.getNumCores() > 0);
        Calendar day = Calendar.getInstance();
        day.set(2020, Calendar.SEPTEMBER, 13, 12, 0);
        // The formatter takes epoch seconds, hence the division by 1000; the expected text is the
        // default test locale's short date form.
        assertEquals("9/13/20", kernel.getFormatedDateWithSystemLocale(day.getTimeInMillis() / 1000));
        long since = kernel.getTimeSinceProcessStartMs();
        // Process time advances by exactly 5000 ms when the looper idles 5 s, so it follows the
        // looper's clock.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(since + 5000, kernel.getTimeSinceProcessStartMs());
        assertFalse(kernel.isUserInCall());
        shadowOf(activity.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(kernel.isUserInCall());
        // Volume keys are filtered out of native handling, while a letter key passes.
        assertFalse(Kernel.filterNativeKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(Kernel.filterNativeKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }

    @Test
    public void scheduledWorkOpensItsUriOrStartsItsServiceAtItsTimeWithIdsKeptAcrossARestart()
    {
        // Scheduling times are epoch seconds.
        long now = Calendar.getInstance().getTimeInMillis() / 1000;
        long first = kernel.scheduleWork("game://first", now + 60);
        long replaced = kernel.scheduleWork("game://replaced", now + 60);
        long cancelled = kernel.scheduleWork("game://cancelled", now + 60);
        // Ids come from one counter that adds 1 per scheduleWork; rescheduling keeps the id it is
        // given.
        assertEquals(first + 1, replaced);
        assertEquals(first + 2, cancelled);
        assertEquals(replaced, kernel.rescheduleWork(replaced, "game://rescheduled", now + 120));
        kernel.cancelScheduledWork(cancelled);

        // A second start gives a new game, and the next id is first + 3, so the counter carries
        // over.
        start();
        // The payload is URI-encoded twice and arrives as the service's data fully decoded.
        String payload = Uri.encode(Uri.encode("game://play?level=2"));
        assertEquals(first + 3, kernel.scheduleWork("scheduler://start_service?class=androidx.core.app.JobIntentService&payload=" + payload, now + 90));

        ShadowApplication app = shadowOf(activity.getApplication());
        // At 50 s nothing is due. By 70 s only first, due at 60 s, has opened, since replaced
        // moved to 120 s and cancelled never runs.
        ShadowLooper.idleMainLooper(50, TimeUnit.SECONDS);
        assertNull(app.getNextStartedActivity());
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        Intent opened = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("game://first", opened.getDataString());
        assertNull(app.getNextStartedActivity());

        // By 100 s the service work due at 90 s has started, and by 130 s the rescheduled URI, due
        // at 120 s, opens.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        Intent service = app.getNextStartedService();
        assertEquals(JobIntentService.class.getName(), service.getComponent().getClassName());
        assertEquals("game://play?level=2", service.getDataString());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals("game://rescheduled", app.getNextStartedActivity().getDataString());
    }

    @Test
    public void audioFocusChangesReachTheEngineWithTheirRequest()
    {
        Kernel.RequestAudioFocusResult focus = kernel.requestAudioFocus(activity);
        // Focus is granted, and the returned result also holds the request object used below.
        assertEquals(AudioManager.AUDIOFOCUS_REQUEST_GRANTED, focus.Result);
        ShadowAudioManager audio = shadowOf(activity.getSystemService(AudioManager.class));
        // Fires a focus loss through the listener the system recorded; the engine hears it paired
        // with the request object from requestAudioFocus.
        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertArrayEquals(new Object[]{focus.FocusRequest, AudioManager.AUDIOFOCUS_LOSS}, Engine.last("nativeAudioFocusChanged"));
        // Releasing abandons that same request object.
        kernel.releaseAudioFocus(activity, focus.FocusRequest);
        assertSame(focus.FocusRequest, audio.getLastAbandonedAudioFocusRequest());
    }

    @Test
    public void clipboardBatteryAndEmailReachTheSystem()
    {
        kernel.setClipboardText("code 42");
        assertEquals("code 42", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        // Battery optimisation counts as in use until the package is marked as ignoring it.
        assertTrue(kernel.isUsingBatteryOptimisation());
        shadowOf(activity.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        assertFalse(kernel.isUsingBatteryOptimisation());
        // The request opens the system settings screen with a package: URI naming this app.
        kernel.requestIgnoreBatteryOptimisation();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:" + activity.getPackageName(), request.getDataString());

        // sendEmail returns true and wraps a send intent, carrying address, subject and body,
        // inside a chooser.
        assertTrue(kernel.sendEmail("a@b.c", "Hi", "Body", "Send"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertArrayEquals(new String[]{"a@b.c"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void engineTasksRunOnTheUiThread() throws Exception
    {
        // runOnUiThreadAsync called from another thread returns without running the task. The
        // engine call comes only when the main looper idles, with the id passed as a long.
        Thread engine = new Thread(() -> kernel.runOnUiThreadAsync(5));
        engine.start();
        engine.join();
        assertTrue(Engine.calls("nativeInvokeOnUIThread").isEmpty());
        Game.idle();
        assertArrayEquals(new Object[]{5L}, Engine.last("nativeInvokeOnUIThread"));

        // The blocking variant runs on another thread while this thread idles the looper until it
        // finishes; it returns true and reports id 6.
        FutureTask<Boolean> call = new FutureTask<>(() -> kernel.runOnUiThread(6));
        new Thread(call).start();
        while (!call.isDone())
            Game.idle();
        assertTrue(call.get());
        assertArrayEquals(new Object[]{6L}, Engine.last("nativeInvokeOnUIThread"));
    }
}
