/*
 * Runs the pass update paths end to end against a PassWebServer: passes are added with its URL as
 * their web service, the app registers them, and updates then arrive by a push to the messaging
 * service, by a token renewal, by an offline push that WorkManager retries, or by a direct
 * download. setUp gives each test a fresh server, WorkManager and trust store settings, and
 * tearDown removes them. Results are read from server.requests, the ordered "METHOD path" lines
 * the server received, from the stored pass's first primary field, and from posted notifications.
 * Much of the work runs on other threads, so waitFor polls while idling the main looper.
 */
package eu.norvitix.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.google.firebase.messaging.FirebaseMessagingService;

import app.passdb.RunTimeStore;
import app.resources.NfcConfigSourceFactory;
import eu.norvitix.wallet.screens.StartActivity;
import eu.norvitix.wallet.services.DeferredPushNotificationWorker;
import eu.norvitix.wallet.services.PassRecord;
import eu.norvitix.wallet.services.PassbookService;
import eu.norvitix.wallet.services.PushMessagingService;
import eu.norvitix.wallet.services.PushNotificationService;
import eu.norvitix.wallet.stubs.PassWebServer;
import eu.norvitix.wallet.utils.Sha1Utils;

/** Pass updates from the pass's web service (the local stand-in server), by push, refresh and worker. */
@RunWith(RobolectricTestRunner.class)
public class PassUpdateTest {
    /**
     * The fixture's pass type; it appears in server file names, registration paths and push
     * extras.
     */
    private static final String TYPE = PkPassFixture.PASS_TYPE_ID;
    private final Application app = ApplicationProvider.getApplicationContext();
    private PassWebServer server;
    private PkPassFixture issuer;
    private PassbookService service;

    @Before
    public void setUp() throws Exception {
        server = new PassWebServer(Files.createTempDirectory("pass-server").toFile(), 0);
        // These JSSE properties point HTTPS clients at the server's trust store, and they must be
        // set before the app first connects to the server.
        System.setProperty("javax.net.ssl.trustStore", new File(server.dir, "truststore.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        org.robolectric.shadows.ShadowApplication.setProcessName(app.getPackageName()); // as on a device
        // A fresh WorkManager for each test (its singleton outlives a test), running work on the calling thread.
        Configuration config = new Configuration.Builder().setDefaultProcessName(app.getPackageName()).setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        // Makes WorkManager.getInstance return this instance, so enqueued work runs inline on the
        // calling thread.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
        issuer = new PkPassFixture();
        service = TestWallet.bindPassbookService(app);
    }

    @After
    public void tearDown() {
        server.stop();
        // Drops the delegate so the next test's setUp installs a new one rather than reusing this
        // one.
        WorkManagerImpl.setDelegate(null);
        // Clears the trust store settings so other test classes see the JVM defaults.
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    /** Puts a version of the pass on the server, as its issuer would; the file time is its update tag. */
    private void serve(String fileSerial, String serial, String points, long time) throws Exception {
        // The file name carries fileSerial, which may differ from the serial inside the pass, as
        // the refresh test needs.
        File file = new File(server.dir, TYPE + "_" + fileSerial + ".pkpass");
        // The fixture's points field must read exactly "value":"120" for this replace to apply;
        // with points "150" the update notification text becomes "Points now 150".
        issuer.build(file, PkPassFixture.passJson(serial, server.url())
                .replace("\"value\":\"120\"", "\"value\":\"" + points + "\",\"changeMessage\":\"Points now %@\""));
        // The modification time in milliseconds is the update tag, so each newer version is served
        // with a larger time.
        assertTrue(file.setLastModified(time));
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 polls of 10 ms, about ten seconds, idling the main looper between checks.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checks once more so a timeout fails with the given description.
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * A start of the queue for a push of this pass type, with start command 2, as the messaging
     * service's own start carries it in these tests.
     */
    private Intent push() {
        return new Intent(app, PushNotificationService.class)
                .putExtra("eu.norvitix.wallet.passbookservice.start_command", 2)
                .putExtra("eu.norvitix.wallet.passbookservice.extra_pass_type_id", TYPE);
    }

    private String points() {
        // Reads the first primary field of the stored S1; the served versions change only that
        // value.
        return PassRecord.findRecord(service.getPasses(), TYPE, "S1").getCurrentPass().getPrimaryFields().get(0).value;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Returns the first notification text made from the pass's changeMessage, or null when no
     * update notification was posted.
     */
    private String updateText() {
        for (Notification n : notifications()) {
            CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (text != null && text.toString().startsWith("Points now")) return text.toString();
        }
        return null;
    }

    @Test
    public void registeredPassUpdatesOnPushWithNotification() throws Exception {
        // The first launch must come before adding the pass, so the installation id exists when
        // the device id for registration is built.
        String installation = firstLaunch();
        assertNotNull(installation);
        serve("S1", "S1", "120", 1_000_000L);
        TestWallet.addPass(service, issuer, "S1", server.url(), 0);
        // devicePart is read on every poll; before any registration it gives "?", so the condition
        // stays false until the POST arrives.
        waitFor("registered", () -> server.requests.contains(
                "POST /v1/devices/" + devicePart() + "/registrations/" + TYPE + "/S1"));
        // The device library id is made of that id and the server's address.
        assertEquals(Sha1Utils.sha1OfString(installation + server.url().replaceAll("/$", "")), devicePart());

        // A push for the pass's type, delivered to the app's messaging service as the push service would.
        serve("S1", "S1", "150", 2_000_000L);
        Robolectric.buildService(PushMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("passTypeIdentifier", TYPE)).create().startCommand(0, 1);
        ServiceController<PushNotificationService> queue =
                Robolectric.buildService(PushNotificationService.class, started(PushNotificationService.class)).create().startCommand(0, 1);
        waitFor("update notification", () -> updateText() != null);
        assertEquals("Points now 150", updateText());
        assertEquals("150", points());
        assertTrue(server.requests.contains("GET /v1/passes/" + TYPE + "/S1"));

        // A second push: the queue takes it, asks since the stored tag and finds nothing new (204).
        int before = server.requests.size();
        // The same controller delivers the second push as startId 2 to the already running queue.
        queue.withIntent(push()).startCommand(0, 2);
        waitFor("second round", () -> server.requests.size() > before);
        // The round begins with the registrations query for the device and type, with no serial in
        // the path.
        assertEquals("GET /v1/devices/" + devicePart() + "/registrations/" + TYPE, server.requests.get(before));
        assertEquals("150", points());
    }

    /** The launcher's first start, which makes the installation's id; the token renewal it starts is not needed here. */
    private String firstLaunch() {
        Robolectric.buildActivity(StartActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the starts that launch caused, including the token renewal, so started() sees
        // only later starts.
        shadowOf(app).clearStartedServices();
        return AppPreferences.getUniqueDeviceId(app);
    }

    /** The next start of this service that the app asked Android for (the binds of the pass service skipped). */
    private Intent started(Class<?> cls) {
        Intent started = shadowOf(app).getNextStartedService();
        // Starts or binds of PassbookService are skipped until a start of another service is
        // found.
        while (started != null && started.getComponent().getClassName().equals(PassbookService.class.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return started;
    }

    /** The device library id that PassWebService puts in the path, as the server saw it at registration. */
    private String devicePart() {
        for (String r : server.requests) {
            // Splitting "POST /v1/devices/ID/registrations/..." on "/" gives ["POST ", "v1",
            // "devices", ID, ...], so index 3 is the device id.
            if (r.startsWith("POST /v1/devices/")) return r.split("/")[3];
        }
        // A one-character placeholder, which is why the tests wait for length() > 1.
        return "?";
    }

    @Test
    public void newTokenReregistersEveryPassThenTheQueueTakesThePush() throws Exception {
        firstLaunch();
        serve("S1", "S1", "120", 1_000_000L);
        TestWallet.addPass(service, issuer, "S1", server.url(), 0);
        TestWallet.addPass(service, issuer, "S2", server.url(), 0);
        // The two requests are the registrations of S1 and S2.
        waitFor("registered", () -> server.requests.size() == 2);
        // A new token, delivered to the app's messaging service: stored, and every pass marked for re-registration.
        Robolectric.buildService(PushMessagingService.class, new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                .putExtra("token", "new-token")).create().startCommand(0, 1);
        // The runtime store holds the flag that every pass must be registered again.
        RunTimeStore store = new NfcConfigSourceFactory().getRunTimeStore();
        assertTrue(store.getCardsReregistrationNeeded());
        assertEquals("new-token", AppPreferences.getInstanceIdToken(app));

        // The next launcher start hands the renewal to the queue.
        serve("S1", "S1", "160", 2_000_000L);
        // The second launch finds the new token and starts the queue with it as an extra.
        Robolectric.buildActivity(StartActivity.class).setup();
        Intent renewal = started(PushNotificationService.class);
        assertEquals("new-token", renewal.getStringExtra("eu.norvitix.wallet.passbookservice.extra_instance_id_token"));
        // Renewal as startId 1 and push as startId 2 on one service instance, so the push waits
        // behind the token round.
        Robolectric.buildService(PushNotificationService.class, renewal)
                .create().startCommand(0, 1).withIntent(push()).startCommand(0, 2);
        waitFor("push after the token round", () -> "160".equals(points()));
        // The flag is cleared once the token round has re-registered the passes.
        assertFalse(store.getCardsReregistrationNeeded());
        String registrations = "/v1/devices/" + devicePart() + "/registrations/" + TYPE + "/";
        for (String serial : new String[]{"S1", "S2"}) {
            // Indexes 0 and 1 hold the first two registrations, so the DELETE must come after
            // them, and a POST for the same serial must follow it; a missing DELETE gives -1 and
            // fails.
            int unregistered = server.requests.indexOf("DELETE " + registrations + serial);
            assertTrue(serial, unregistered > 1 && server.requests.lastIndexOf("POST " + registrations + serial) > unregistered);
        }
    }

    @Test
    public void offlinePushIsDeferredToTheWorkerAndTheQueueGoesOn() throws Exception {
        serve("S1", "S1", "120", 1_000_000L);
        TestWallet.addPass(service, issuer, "S1", server.url(), 0);
        // The registration POST shows the pass is registered before the network is taken away.
        waitFor("registered", () -> devicePart().length() > 1);
        serve("S1", "S1", "175", 2_000_000L);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored later.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app see the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        ServiceController<PushNotificationService> queue =
                Robolectric.buildService(PushNotificationService.class, push()).create().startCommand(0, 1);
        // Moves the main looper clock 31 seconds ahead so the queue's delayed steps run; it then
        // leaves one deferred worker enqueued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        List<WorkInfo> work = WorkManager.getInstance(app)
                .getWorkInfosByTag(DeferredPushNotificationWorker.class.getName()).get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        // No update reached the pass while offline.
        assertEquals("120", points());

        // Back online, as Android tells it: WorkManager runs the worker, which hands the push to the same queue again.
        shadowOf(cm).setActiveNetworkInfo(online);
        // A network that reports both internet and validated, set for the active network below.
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), validated);
        // Robolectric does not notify network callbacks by itself, so each registered callback is
        // told of the change directly.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(cm.getActiveNetwork(), cm.getNetworkCapabilities(cm.getActiveNetwork()));
        }
        // WorkManager runs on the calling thread, so idling here lets the worker run and start the
        // queue again.
        shadowOf(Looper.getMainLooper()).idle();
        // The worker's start of the queue goes to the same controller as startId 2.
        queue.withIntent(started(PushNotificationService.class)).startCommand(0, 2);
        waitFor("update after the worker", () -> "175".equals(points()));
        waitFor("update notification", () -> "Points now 175".equals(updateText()));
    }

    @Test
    public void refreshReplacesOnlyWithTheSamePassAndDeleteUnregisters() throws Exception {
        serve("S1", "S1", "120", 1_000_000L);
        TestWallet.addPass(service, issuer, "S1", server.url(), 0);
        waitFor("registered", () -> devicePart().length() > 1);

        // The server answers S1 with a pass whose serial is S2: the stored S1 stays as it was.
        serve("S1", "S2", "999", 2_000_000L);
        // 4098 is the request code passed with the download.
        service.downloadPass(TYPE, "S1", 4098);
        waitFor("download", () -> server.requests.contains("GET /v1/passes/" + TYPE + "/S1"));
        Thread.sleep(1000); // the task checks the downloaded pass on its own thread
        shadowOf(Looper.getMainLooper()).idle();
        // The downloaded pass carries serial S2, so the stored S1 keeps 120 points.
        assertEquals("120", points());

        // The refresh action (MainActivity.refreshPass) takes the new version; no notification for it.
        serve("S1", "S1", "130", 3_000_000L);
        service.downloadPass(TYPE, "S1", 4098);
        waitFor("refreshed", () -> "130".equals(points()));
        // Neither version fetched this way posted an update notification.
        assertNull(updateText());

        // Deleting the pass also unregisters it with the server.
        service.deletePass(TYPE, "S1", 4098);
        waitFor("unregistered", () -> server.requests.contains(
                "DELETE /v1/devices/" + devicePart() + "/registrations/" + TYPE + "/S1"));
        assertFalse(service.hasPass(TYPE, "S1"));
    }
}
