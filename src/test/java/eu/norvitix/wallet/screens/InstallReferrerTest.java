/*
 * Checks the first-launch install-referrer path end to end without a network or a real Play Store.
 * A local HttpServer serves a fixture pass, and the package manager is given a fake store package
 * whose referrer service, bound through a shadowed bindService, answers with that server's link.
 * StartActivity is then driven by advancing the paused main looper while real time passes for the
 * download, until it starts MainActivity. Finally the pass must be in PassbookService and the
 * referrer must be marked as processed.
 */
package eu.norvitix.wallet.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

import eu.norvitix.wallet.AppPreferences;
import eu.norvitix.wallet.PkPassFixture;
import eu.norvitix.wallet.TestWallet;
import eu.norvitix.wallet.services.PassbookService;

/** On the first launch the install referrer's pass link is downloaded and stored, then the wallet opens. */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void theReferrersPassIsDownloadedAndStoredOnTheFirstLaunch() throws Exception {
        PassbookService service = TestWallet.bindPassbookService(app);
        // The fixture writes a pass with serial "R1" to a cache file, and its bytes become the
        // body served below.
        byte[] pass = Files.readAllBytes(new PkPassFixture().build(new File(app.getCacheDir(), "r.pkpass"), PkPassFixture.passJson("R1", null)).toPath());
        // Port 0 lets the operating system pick a free port, read back from getAddress() when the
        // link is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/card.pkpass", exchange -> {
            // The fixed length tells the client exactly how many body bytes follow, and close()
            // ends the exchange after they are written.
            exchange.sendResponseHeaders(200, pass.length);
            exchange.getResponseBody().write(pass);
            exchange.close();
        });
        server.start();
        // The host's part: the Play Store app, whose referrer service answers with the link the install came from.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(store);
        ComponentName referrerService = new ComponentName(store.packageName, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(referrerService);
        shadowOf(app.getPackageManager()).addIntentFilterForService(referrerService,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        String link = "http://127.0.0.1:" + server.getAddress().getPort() + "/card.pkpass";
        // Robolectric hands out the stub only for a bindService intent equal to this one, so
        // action and component must match what the app binds.
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(referrerService);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, referrerService, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle details = new Bundle();
                details.putString("install_referrer", link);
                return details;
            }
        });
        try {
            // With the choreographer paused, frames run as looper tasks 16 ms apart, so animations
            // move only when the looper is idled.
            ShadowChoreographer.setPaused(true);
            ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            Intent next = null;
            // Up to 100 rounds, each advancing 100 ms of looper time (10 s in all) and sleeping 20
            // ms of real time so the server and any background threads can progress; it stops at
            // the first MainActivity start.
            for (int i = 0; i < 100 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                next = shadowOf(start).getNextStartedActivity();
                // Starts of other activities are drained and ignored; only a MainActivity intent
                // ends the wait.
                while (next != null && !next.getComponent().getClassName().equals(MainActivity.class.getName())) {
                    next = shadowOf(start).getNextStartedActivity();
                }
            }
            // If no MainActivity start appeared within the rounds, next is still null and the test
            // fails here.
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(service.hasPass(PkPassFixture.PASS_TYPE_ID, "R1"));
            assertTrue(AppPreferences.getInstallReferrerProcessed(app));
        } finally {
            server.stop(0);
        }
    }
}
