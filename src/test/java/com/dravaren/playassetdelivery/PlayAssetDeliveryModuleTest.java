/*
 * Exercises PlayAssetDeliveryModule against asset packs built as folders of zero-filled files in a
 * temporary directory that AssetPackManagerFactory is pointed at. Each test starts the game,
 * fetches the module from the activity and settles its background work. Status, availability and
 * size results are then read from the calls the Engine records, each turned into a list string.
 * The tests cover request, install and removal, availability and size, the no-network path, and
 * how pause and resume cancel and refetch tracked packs.
 */
package com.dravaren.playassetdelivery;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dravaren.mopa1.gp.UnsolvedActivity;
import com.dravaren.test.Engine;
import com.dravaren.test.Game;
import com.dravaren.test.ShadowPlayAssetDeliveryModule;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayAssetDeliveryModule.class)
public class PlayAssetDeliveryModuleTest
{
    @Rule
    public TemporaryFolder packs = new TemporaryFolder();
    private ActivityController<UnsolvedActivity> game;
    private PlayAssetDeliveryModule module;

    @Before
    public void setUp() throws Exception
    {
        // Pack totals: a is 100 + 250 = 350 bytes, b is 40, c is 1 and d is 2; these totals show
        // up as byte counts in the status rows.
        pack("a", 100, 250);
        pack("b", 40);
        pack("c", 1);
        pack("d", 2);
        // Set before the game starts, so the module created at startup reads these packs; tearDown
        // resets it to null.
        AssetPackManagerFactory.setPackSource(packs.getRoot());
        game = Game.start();
        // The raw Class cast lets findModuleInstance take the module class.
        module = (PlayAssetDeliveryModule) game.get().findModuleInstance((Class) PlayAssetDeliveryModule.class);
        // Settling here keeps startup work from adding calls to the first assertions.
        settle();
    }

    @After
    public void tearDown()
    {
        AssetPackManagerFactory.setPackSource(null);
    }

    /**
     * Creates a folder with the given name holding one file per size, named f0, f1 and so on, each
     * filled with that many zero bytes.
     */
    private void pack(String name, int... sizes) throws Exception
    {
        File folder = packs.newFolder(name);
        for (int i = 0; i < sizes.length; i++)
            Files.write(new File(folder, "f" + i).toPath(), new byte[sizes[i]]);
    }

    /**
     * Blocks on an empty task sent to the module's private lifecycle executor, then idles the main
     * looper so callbacks posted by that work are delivered.
     */
    private void settle() throws Exception
    {
        ReflectionHelpers.<ExecutorService>getField(module, "m_LifecycleExecutor").submit(() -> {}).get();
        Game.idle();
    }

    /**
     * Turns each recorded call's arguments into a string such as "[a, , 0, 350, 1, 7]", in call
     * order.
     */
    private static List<String> heard(String method)
    {
        List<String> heard = new ArrayList<>();
        for (Object[] call : Engine.calls(method))
            heard.add(asList(call).toString());
        return heard;
    }

    @Test
    public void requestReportsEachPackUnderItsRequestIdAndInstallsIt() throws Exception
    {
        // Before any request the path is an empty string, not null.
        assertEquals("", module.getAssetPackPath("a"));
        module.requestAssetPacks(asList("a", "b"), 7);
        Game.idle();
        // Each row is pack name, error text (empty here), two byte counts, a status value and the
        // request id. Both packs pass through status 1, then 2, then 4. Their byte counts go from
        // 0 of 350 and 0 of 40 to equal, all under request id 7.
        assertEquals(asList("[a, , 0, 350, 1, 7]", "[b, , 0, 40, 1, 7]", "[a, , 0, 350, 2, 7]", "[b, , 0, 40, 2, 7]",
                "[a, , 350, 350, 4, 7]", "[b, , 40, 40, 4, 7]"), heard("notifyAssetPackStatusUpdate"));

        String path = module.getAssetPackPath("a");
        // The installed pack's folder counts as a directory, but its file f0 does not; f1 keeps
        // its 250 bytes.
        assertTrue(module.checkIfDirectoryExists(path));
        assertFalse(module.checkIfDirectoryExists(path + "/f0"));
        assertEquals(250, new File(path, "f1").length());

        // Removal runs in the background, so settle is needed before the path empties and the
        // folder disappears.
        module.removeAssetPacks(asList("a"));
        settle();
        assertEquals("", module.getAssetPackPath("a"));
        assertFalse(module.checkIfDirectoryExists(path));
    }

    @Test
    public void availabilityNeedsEveryPackAndSizeAddsTheKnownOnes() throws Exception
    {
        // An empty list reports false rather than true, and a list holding the unknown zz also
        // reports false; only a list of known packs passes.
        module.checkAssetPacksAvailability(new ArrayList<>(), 1);
        module.checkAssetPacksAvailability(asList("a", "b"), 2);
        module.checkAssetPacksAvailability(asList("a", "zz"), 3);
        Game.idle();
        assertEquals(asList("[1, false]", "[2, true]", "[3, false]"), heard("notifyAssetPacksAvailability"));

        // The size call runs on its own thread while this thread keeps idling the main looper
        // until it is done, so any work it waits on from the looper can proceed.
        FutureTask<Long> size = new FutureTask<>(() -> module.getAssetPacksSize(asList("a", "b", "zz")));
        new Thread(size).start();
        while (!size.isDone())
            Game.idle();
        // 390 is 350 for a plus 40 for b; the unknown zz adds nothing.
        assertEquals(390L, (long) size.get());
    }

    @Test
    public void withoutNetworkAvailabilityIsAskedTwiceAndFetchReportsNoNetwork()
    {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored after the offline part.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Both calls are made while there is no active network.
        module.requestAssetPacks(asList("a"), 5);
        module.checkAssetPacksAvailability(asList("a"), 1);
        Game.idle();
        // This check is made still offline, but it is only answered after the network is restored
        // below.
        module.checkAssetPacksAvailability(asList("a"), 2);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        Game.idle();
        // The check answered offline reports false; the one answered after the network came back
        // reports true.
        assertEquals(asList("[1, false]", "[2, true]"), heard("notifyAssetPacksAvailability"));
        // The fetch made offline reports a single row with empty name and error, zero bytes,
        // status value 16 and its request id 5, and no per-pack progress.
        assertEquals(asList("[, , 0, 0, 16, 5]"), heard("notifyAssetPackStatusUpdate"));
    }

    @Test
    public void pauseCancelsUnfinishedPacksAndResumeFetchesTheTrackedOnesUnderTheirIds() throws Exception
    {
        // Three requests under ids 7, 8 and 9; b is then cancelled and c removed before the pause,
        // and zz names no pack.
        module.requestAssetPacks(asList("a"), 7);
        module.requestAssetPacks(asList("b", "c", "d"), 8);
        module.requestAssetPacks(asList("zz"), 9);
        module.cancel(asList("b"));
        module.removeAssetPacks(asList("c"));
        game.pause();
        settle();
        // Before the pause took effect, each requested pack reported its first status under its
        // own request id. The unknown zz reported an error text and status value 5 instead.
        assertEquals(asList("[a, , 0, 350, 1, 7]", "[b, , 0, 40, 1, 8]", "[c, , 0, 1, 1, 8]", "[d, , 0, 2, 1, 8]",
                "[zz, ErrorCode: -2, 0, 0, 5, 9]"), heard("notifyAssetPackStatusUpdate"));
        // Neither a nor b ends up with a path after the pause.
        assertEquals("", module.getAssetPackPath("a") + module.getAssetPackPath("b"));

        // Clears the recorded calls so only those caused by resume are counted.
        Engine.reset();
        game.resume();
        settle();
        List<String> heard = heard("notifyAssetPackStatusUpdate");
        // Sorted because the test does not rely on how the updates of a and d interleave.
        Collections.sort(heard);
        // Resume refetches only a and d, under their original ids 7 and 8, through the same
        // statuses to completion; cancelled b, removed c and unknown zz do not return.
        assertEquals(asList("[a, , 0, 350, 1, 7]", "[a, , 0, 350, 2, 7]", "[a, , 350, 350, 4, 7]",
                "[d, , 0, 2, 1, 8]", "[d, , 0, 2, 2, 8]", "[d, , 2, 2, 4, 8]"), heard);
    }
}
