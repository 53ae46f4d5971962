/*
 * Checks the RelevantAppInfo that MainActivity hands to registerCallback. For an installed package
 * the answer comes from the package manager. Otherwise it is parsed from a store page served by a
 * local HttpServer, whose address is given in the wallet.storePageUrl system property. Answers may
 * arrive asynchronously, so the helpers idle the main looper and sleep in bounded loops until the
 * expected view or answer appears. After each test, stopServer stops the server and clears the
 * property, so one test's page source does not leak into the next.
 */
package eu.norvitix.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.model.RelevantAppInfo;
import eu.norvitix.wallet.pkpass.Pass;
import eu.norvitix.wallet.screens.MainActivity;
import eu.norvitix.wallet.services.PassbookService;

/** The relevant app that a card asks the wallet screen for, from the installed package or from its store page. */
@RunWith(RobolectricTestRunner.class)
public class RelevantAppTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Set only by the store-page test and null otherwise, which stopServer checks before stopping
     * it.
     */
    private HttpServer storePages;

    @After
    public void stopServer() {
        // stop(0) shuts the server down at once without waiting for open exchanges.
        if (storePages != null) storePages.stop(0);
        System.clearProperty("wallet.storePageUrl");
    }

    @Test
    public void installedPackageGivesTheCardItsNameAndIcon() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.shop";
        info.versionName = "2.1";
        // The test expects the answer's name to be this label and its developer name to be
        // versionName.
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Example Shop";
        shadowOf(app.getPackageManager()).installPackage(info);

        // a stored pass that names the app: its card shows the app's icon
        PassbookService wallet = TestWallet.bindPassbookService(app);
        PkPassFixture issuer = new PkPassFixture();
        // associatedPlayIdentifiers is spliced in by dropping the opening brace of the fixture
        // JSON and putting the new key in front of the rest of the object.
        File file = issuer.build(new File(app.getCacheDir(), "app.pkpass"),
                "{\"associatedPlayIdentifiers\":[\"com.example.shop\"]," + PkPassFixture.passJson("app", null).substring(1));
        Pass pass = new Pass(app, file);
        pass.open();
        wallet.savePass(pass, file, 0, 4096, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to 300 rounds of idle plus a 10 ms sleep for the card to show the app's icon
        // area; the next assert fails if it never appears.
        for (int wait = 0; wait < 300 && !iconShown(main); wait++) idle();
        assertTrue(iconShown(main));

        RelevantAppInfo found = ask(main, "com.example.shop");
        assertTrue(found.isInstalledApp());
        assertEquals("Example Shop", found.getName());
        assertEquals("2.1", found.getDeveloperName());
        // The icon bytes must decode to a bitmap of non-zero width; if decoding returned null,
        // this line would throw instead.
        assertTrue(BitmapFactory.decodeByteArray(found.getIcon(), 0, found.getIcon().length).getWidth() > 0);
    }

    @Test
    public void storePageGivesNameDeveloperAndIcon() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the system property is
        // set.
        storePages = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        storePages.createContext("/store/apps/details", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // Matching id= plus the app id and an ampersand assumes the request carries another
            // parameter after the id. The full page has a relative banner image before the
            // absolute icon, and the absolute one is the expected icon. The bare page has only a
            // relative image, and its expected icon URL is empty.
            String html = query.startsWith("id=com.example.bare&") ? "<html><head><title>Bare page</title></head><body><img aria-hidden=\"true\" src=\"/only.png\"></body></html>"
                    : "<html><head><title>Page title</title><meta property=\"og:title\" content=\"Web Shop\"></head><body>"
                    + "<img aria-hidden=\"true\" src=\"/banner.png\"><img aria-hidden=\"true\" src=\"http://127.0.0.1/icon.png\">"
                    + "<a href=\"/store/apps/developer?id=Shops\">Shops Ltd</a></body></html>";
            byte[] page = html.getBytes(StandardCharsets.UTF_8);
            // com.example.gone gets a 404, and a length of -1 tells HttpServer that no body
            // follows.
            boolean known = !query.startsWith("id=com.example.gone&");
            exchange.sendResponseHeaders(known ? 200 : 404, known ? page.length : -1);
            if (known) exchange.getResponseBody().write(page);
            exchange.close();
        });
        storePages.start();
        System.setProperty("wallet.storePageUrl", "http://127.0.0.1:" + storePages.getAddress().getPort() + "/store/apps/details");

        MainActivity main = main();
        RelevantAppInfo found = ask(main, "com.example.web");
        assertFalse(found.isInstalledApp());
        assertEquals("Web Shop", found.getName());
        assertEquals("Shops Ltd", found.getDeveloperName());
        assertEquals("http://127.0.0.1/icon.png", found.getIconUrl());
        // a page without the store's title and icon gives the page title and no icon; no page gives nothing
        RelevantAppInfo bare = ask(main, "com.example.bare");
        assertEquals("Bare page", bare.getName());
        assertEquals("", bare.getIconUrl());
        // A page that is not found still produces exactly one answer, which is null.
        assertNull(ask(main, "com.example.gone"));
    }

    private static boolean iconShown(MainActivity main) {
        View area = main.findViewById(R.id.relevantAppIconArea);
        // A view that is missing counts as not shown.
        return area != null && area.getVisibility() == View.VISIBLE;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // The short sleep lets background threads progress between looper idles; an interrupt
            // is turned into a test failure.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private MainActivity main() {
        // The service is bound before the screen is built; setup takes the activity through
        // create, start and resume.
        TestWallet.bindPassbookService(app);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** As a card does: registers for the app's info and waits for the one answer. */
    private static RelevantAppInfo ask(MainActivity main, String appId) {
        List<RelevantAppInfo> answers = new ArrayList<>();
        // answers::add collects every callback, so a second answer fails the size check below.
        main.registerCallback(appId, "pass.eu.norvitix.test-" + appId, answers::add);
        // Waits up to 1000 rounds of idle plus a 10 ms sleep, so at least ten seconds, for the
        // first answer.
        for (int wait = 0; answers.isEmpty() && wait < 1000; wait++) idle();
        assertEquals(1, answers.size());
        return answers.get(0);
    }
}
