/*
 * Robolectric tests for the Splash launcher activity. launch() serves a sheet folder over loopback
 * HTTP and puts the base URL in the API_CATEGORY_IMAGES system property. It then creates Splash
 * from the package's launch intent. awaitOutcome() shows Splash and pumps the main looper until
 * Splash finishes or a toast appears. The tests check the stored "list" reply, the "ads" flags and
 * the hand-off to StartActivity on success. They also check that Splash stays with a toast when
 * offline or when the reply cannot be used.
 */
package com.evtalio.yournamefacts;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import sheetserver.SheetServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * A path relative to the test's working directory; its YOUR_SHEET_ID folder is the sample
     * sheet.
     */
    static final Path SHEETS = Paths.get("stubs/sheets");

    /** The sample sheet's reply as Splash stores it under "list". */
    static String sampleReply() throws Exception {
        // Parsing and reserialising puts the server's text into org.json's output form; the test
        // that compares it with the stored value relies on this.
        return new JSONObject(SheetServer.json(SHEETS.resolve("YOUR_SHEET_ID"))).toString();
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;

    @After
    public void stopServer() {
        // Cleared after each test so no later test sees a stopped server's URL.
        System.clearProperty("API_CATEGORY_IMAGES");
        if (server != null) {
            // stop(0) closes at once without waiting for open exchanges; nulling the field lets a
            // second call skip this step.
            server.stop(0);
            server = null;
        }
    }

    /** Creates the launcher activity as Android would, with the sheet stand-in serving root. */
    private ActivityController<Splash> launch(Path root) throws Exception {
        // Port 0 takes a free port; getAddress() reads it back for the URL.
        server = SheetServer.start(0, root);
        // The URL ends in "?id=" so the sheet id can follow; the server reads it from the id
        // parameter.
        System.setProperty("API_CATEGORY_IMAGES",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/?id=");
        Context app = RuntimeEnvironment.getApplication();
        // Building from the launch intent also checks that the manifest makes Splash the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Splash.class.getName(), launch.getComponent().getClassName());
        // Only create() runs here, so a test can change the environment, such as connectivity,
        // before start and resume.
        return Robolectric.buildActivity(Splash.class, launch).create();
    }

    /** Shows Splash, runs the zoom and the 1 s delay, then the main looper until it finishes or toasts. */
    private Splash awaitOutcome(ActivityController<Splash> controller) throws InterruptedException {
        Splash splash = controller.start().resume().visible().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The HTTP reply arrives on another thread, so real time must pass. Each pass sleeps 50 ms
        // and idles the looper to deliver callbacks, up to 200 passes, about 10 s.
        for (int i = 0; i < 200 && !splash.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        // If neither outcome happened within that time, the activity is returned anyway and the
        // caller's assertions fail.
        return splash;
    }

    /** Serves a sheet whose only row carries these ads, version and Publish cells, then runs Splash. */
    private Splash awaitFlagsRow(String flags) throws Exception {
        // YOUR_SHEET_ID is the id that succeeds with SHEETS, so Splash finds this folder under the
        // temporary root.
        Path sheet = tmp.newFolder("YOUR_SHEET_ID").toPath().resolve("Sheet1.tsv");
        // flags fills the ads, version and Publish cells. For example, "0\t2\tcom.example.other"
        // gives ads 0, version 2 and another package; "a" and "b" fill his and her.
        Files.write(sheet, ("ads\tversion\tPublish\this\ther\n" + flags + "\ta\tb\n").getBytes());
        return awaitOutcome(launch(tmp.getRoot().toPath()));
    }

    @Test
    public void launchShowsZoomingLogoFullScreen() throws Exception {
        ActivityController<Splash> controller = launch(SHEETS);
        View logo = controller.get().findViewById(R.id.splashlogo);
        // The animation is already attached after create(), before the activity is shown.
        assertNotNull(logo.getAnimation());
        Splash splash = controller.start().resume().visible().get();
        assertTrue(logo.isShown());
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void onlineStoresSheetAndFlagsThenOpensStartActivity() throws Exception {
        Splash splash = awaitOutcome(launch(SHEETS));

        // The stored text must equal the served sheet in org.json form.
        assertEquals(sampleReply(), splash.getSharedPreferences("list", Context.MODE_PRIVATE).getString("list", null));
        SharedPreferences ads = splash.getSharedPreferences("ads", Context.MODE_PRIVATE);
        assertTrue(ads.getBoolean("ads", false));
        assertTrue(ads.getBoolean("version", false));
        assertTrue(ads.getBoolean("Publish", false));
        // NewApp holds the Publish cell's text; here it equals this app's package, and Publish is
        // stored true.
        assertEquals("com.evtalio.yournamefacts", ads.getString("NewApp", null));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void flagsOtherThanThisAppsAreStoredFalse() throws Exception {
        // All three flags must be stored false, yet NewApp still keeps the Publish cell's text.
        Splash splash = awaitFlagsRow("0\t2\tcom.example.other");

        SharedPreferences ads = splash.getSharedPreferences("ads", Context.MODE_PRIVATE);
        assertFalse(ads.getBoolean("ads", true));
        assertFalse(ads.getBoolean("version", true));
        assertFalse(ads.getBoolean("Publish", true));
        assertEquals("com.example.other", ads.getString("NewApp", null));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void versionIsComparedAsANumber() throws Exception {
        // The other flags test stores false for version "2", while "10" must give true here. That
        // holds only if 10 ranks above 2; as text, "10" sorts before "2".
        Splash splash = awaitFlagsRow("1\t10\tcom.evtalio.yournamefacts");

        assertTrue(splash.getSharedPreferences("ads", Context.MODE_PRIVATE).getBoolean("version", false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineShowsNetworkToastAndStays() throws Exception {
        ActivityController<Splash> controller = launch(SHEETS);
        // Set after create() but before start, so Splash sees no active network.
        shadowOf(controller.get().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Splash splash = awaitOutcome(controller);

        // The cast holds because the toast's view is a TextView that carries the message.
        TextView toast = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals("Check Your Network Connection", toast.getText().toString());
        // No activity was started and Splash is not finishing, so it stays on screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void unusableReplyShowsToastAndStays() throws Exception {
        // An unknown id gets 404 (Volley's error listener); a sheet without the flag columns
        // fails in the reply's parsing.
        Path unknownId = tmp.newFolder("empty").toPath();
        Path noFlags = tmp.newFolder("noflags").toPath();
        Files.createDirectory(noFlags.resolve("YOUR_SHEET_ID"));
        // This sheet has only the his and her columns, with no ads, version or Publish.
        Files.write(noFlags.resolve("YOUR_SHEET_ID/Sheet1.tsv"), "his\ther\na\tb\n".getBytes());
        for (Path root : new Path[] {unknownId, noFlags}) {
            // Without the reset, the first pass's toast would stop awaitOutcome at once on the
            // second pass.
            ShadowToast.reset();
            Splash splash = awaitOutcome(launch(root));

            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Exception check"));
            assertNull(shadowOf(splash).getNextStartedActivity());
            assertFalse(splash.isFinishing());
            // Stops this pass's server and clears the property before the next pass starts a new
            // server; @After then finds server null.
            stopServer();
        }
    }
}
