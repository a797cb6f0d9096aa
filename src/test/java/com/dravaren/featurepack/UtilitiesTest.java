/*
 * Robolectric tests of the Utilities feature module and of SparkAsyncBridge, both shadowed so that
 * engine callbacks are recorded by the test Engine. start launches the game and takes the
 * Utilities instance that FeaturePack holds. Each test drives one feature: game.json loading, MD5,
 * message boxes, e-mail, connectivity or future attachment. It then checks the Android side
 * through Robolectric shadows, or the calls Engine recorded.
 */
package com.dravaren.featurepack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import com.dravaren.mopa1.gp.UnsolvedActivity;
import com.dravaren.spark.kernel.AlertDialogTest;
import com.dravaren.test.Engine;
import com.dravaren.test.Game;
import com.dravaren.test.ShadowSparkAsyncBridge;
import com.dravaren.test.ShadowUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowUtilities.class, ShadowSparkAsyncBridge.class})
public class UtilitiesTest
{
    private UnsolvedActivity m_Activity;
    private Utilities m_Utilities;

    /**
     * An activity whose assets are the system's, which hold no game.json.
     */
    public static class ElsewhereActivity extends Activity
    {
        @Override
        public AssetManager getAssets()
        {
            // The system resources' assets have no game.json, so a Utilities created for this
            // activity takes its missing-file path.
            return Resources.getSystem().getAssets();
        }
    }

    @Before
    public void start()
    {
        m_Activity = Game.start().get();
        // This is the module FeaturePack created while the game started; its onCreate has already
        // run with m_Activity.
        m_Utilities = (Utilities) FeaturePack.getInstance().findInstance(Utilities.class);
    }

    @Test
    public void gameJsonIsReadOnceAndAMissingOneFinishesTheActivity()
    {
        assertNotNull(m_Utilities.getGameJson());
        // Getting the same instance twice shows that the parsed JSON is kept rather than read
        // again.
        assertSame(m_Utilities.getGameJson(), m_Utilities.getGameJson());

        Activity elsewhere = Robolectric.buildActivity(ElsewhereActivity.class).setup().get();
        // A fresh Utilities is used, not the registered one, so the missing-file path leaves the
        // shared instance untouched; the null saved state matches a first launch.
        Utilities utilities = new Utilities();
        utilities.onCreate(elsewhere, null);
        assertNull(utilities.getGameJson());
        // A missing game.json makes onCreate finish the activity it was given.
        assertTrue(elsewhere.isFinishing());
    }

    @Test
    public void md5IsLowerCaseHexWithLeadingZeros()
    {
        // The MD5 of "a" starts with the byte 0c, so this value catches an encoder that drops a
        // byte's leading zero or writes upper case.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", m_Utilities.MD5("a"));
    }

    @Test
    public void theMessageBoxReportsThePressedButtonAndTheClose()
    {
        String[] labels = {"Yes", "No", "Later"};
        // Each pass builds and shows a new box and presses a different label, so indexes 0, 1 and
        // 2 are all checked.
        for (int pressed = 0; pressed < labels.length; pressed++)
        {
            Object box = m_Utilities.createMessageBox("Title", "Message", labels);
            m_Utilities.showMessageBox(box);
            AlertDialogTest.press(labels[pressed]);

            // The engine first gets the box handle with the zero-based index of the pressed
            // button, then the dismissal of that same box.
            assertArrayEquals(new Object[] {box, pressed}, Engine.last("notifyMessageBoxButtonPressed"));
            assertArrayEquals(new Object[] {box}, Engine.last("notifyDismiss"));
        }
        // Three boxes give exactly three dismiss notifications, so one press doesn't report a
        // close twice.
        assertEquals(3, Engine.calls("notifyDismiss").size());
    }

    @Test
    public void sendEmailOpensAChooserWithRecipientSubjectAndBody()
    {
        assertTrue(m_Utilities.sendEmail("player@example.com", "Hello", "Body", "Send with"));

        // The started activity is the chooser; its EXTRA_INTENT carries the e-mail intent itself.
        Intent chooser = shadowOf(m_Activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        // The recipient travels in a mailto: data URI.
        assertEquals("mailto:player@example.com", email.getDataString());
        assertEquals("Hello", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void isNetworkConnectedFollowsTheActiveNetwork()
    {
        assertTrue(m_Utilities.isNetworkConnected());

        // The default shadow reports a connected network, as the first assertion shows; with no
        // active network info the answer becomes false.
        shadowOf(m_Activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(m_Utilities.isNetworkConnected());
    }

    @Test
    public void attachedFuturesResolveOrRejectInTheEngine()
    {
        // An already completed future resolves during attach, and the engine gets the id widened
        // to a long.
        SparkAsyncBridge.attach(1, CompletableFuture.completedFuture(null), SparkAsyncBridge.RESOLVE_VOID);
        assertArrayEquals(new Object[] {1L}, Engine.last("nativeResolveVoid"));

        CompletableFuture<Object> pending = new CompletableFuture<>();
        SparkAsyncBridge.attach(2, pending, SparkAsyncBridge.RESOLVE_OBJECT);
        // A pending future makes no engine call until it completes.
        assertTrue(Engine.calls("nativeResolveObject").isEmpty());
        pending.complete("value");
        assertArrayEquals(new Object[] {2L, "value"}, Engine.last("nativeResolveObject"));

        CompletableFuture<Object> failing = new CompletableFuture<>();
        SparkAsyncBridge.attach(3, failing, SparkAsyncBridge.RESOLVE_OBJECT);
        failing.completeExceptionally(new IllegalStateException("no fill"));
        // A failed future is rejected with the exception's message text.
        assertArrayEquals(new Object[] {3L, "no fill"}, Engine.last("nativeReject"));
    }
}
