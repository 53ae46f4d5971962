/*
 * Tests PassbookService through the calls screens make on it: adding passes, reading them back
 * through loadPasses and getPasses, moving them between folders, and setting per-pass flags. A
 * PassbookEventReceiver registered in setUp turns every service event into a string "suffix
 * requestCode/event serial" in events, so a test asserts on an event as text, such as "Database
 * 4096/1 A1" after adding A1. Loading is asynchronous, so load starts it and polls the main looper
 * until that request's "Loaded id/1" event appears. Folder changes reach the tests through
 * observeCategories instead, with each emitted list kept in order.
 */
package eu.norvitix.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import eu.norvitix.wallet.services.PassRecord;
import eu.norvitix.wallet.services.PassbookEventReceiver;
import eu.norvitix.wallet.services.PassbookService;
import eu.norvitix.wallet.services.SelectableCard;

/** The pass service as screens bind it: passes, folders, per-pass flags, and its events to listeners. */
@RunWith(RobolectricTestRunner.class)
public class PassbookServiceTest {
    private static final String TYPE = PkPassFixture.PASS_TYPE_ID;
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Filled by the receiver; each test has its own list, since JUnit makes a new instance per
     * test.
     */
    private final List<String> events = new ArrayList<>();
    private PassbookService service;
    private PkPassFixture issuer;

    @Before
    public void setUp() throws Exception {
        issuer = new PkPassFixture();
        service = TestWallet.bindPassbookService(app);
        // A listener as the screens register one: each event as "category-suffix requestCode/event serial".
        new PassbookEventReceiver() {
            @Override
            public void handleEvent(Context context, Intent intent, int requestCode) {
                // Only the first category is used, and only the part after its last underscore; a
                // category ending in "_Database" gives "Database".
                String category = intent.getCategories().iterator().next();
                // The event number is -1 when the extra is missing, and the serial is appended
                // only when present.
                events.add(category.substring(category.lastIndexOf('_') + 1) + " " + requestCode + "/"
                        + intent.getIntExtra("eu.norvitix.wallet.PassbookService_Event", -1)
                        + (intent.hasExtra("eu.norvitix.wallet.Extra_SerialNumber")
                        ? " " + intent.getStringExtra("eu.norvitix.wallet.Extra_SerialNumber") : ""));
            }
        }.registerReceiver(app);
    }

    /** Loads the list through the service's loader, as a screen does, and waits for its "loaded" event. */
    private ArrayList<PassRecord> load(int requestId) throws InterruptedException {
        service.loadPasses(requestId);
        // Up to 500 polls of 10 ms, about five seconds; each load gets a new request id, so an
        // earlier "Loaded" event cannot end a later wait.
        for (int i = 0; i < 500 && !events.contains("Loaded " + requestId + "/1"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(events.toString(), events.contains("Loaded " + requestId + "/1"));
        return service.getPasses();
    }

    @Test
    public void addLoadAndDeletePassesWithTheirEvents() throws Exception {
        TestWallet.addPass(service, issuer, "A1", null, 0);
        TestWallet.addPass(service, issuer, "B2", null, 0);
        // Each add reports event 1 with request code 4096 and the pass's serial.
        assertTrue(events.contains("Database 4096/1 A1"));
        assertTrue(events.contains("Database 4096/1 B2"));

        load(1); // the first load reports the list that onCreate read
        ArrayList<PassRecord> passes = load(2); // this one reads the database again
        assertEquals(2, passes.size());
        assertEquals("B2", PassRecord.findRecord(passes, TYPE, "B2").getCurrentPass().getSerialNumber());
        // The pass file is on disk after the add.
        assertTrue(service.getPassFile(TYPE, "A1").isFile());

        service.deletePass(TYPE, "A1", 4098);
        shadowOf(Looper.getMainLooper()).idle();
        // The delete reports event 4 with the request code it was given.
        assertTrue(events.contains("Database 4098/4 A1"));
        passes = load(3);
        assertEquals(1, passes.size());
        assertNull(PassRecord.findRecord(passes, TYPE, "A1"));
        assertFalse(service.hasPass(TYPE, "A1"));
        // Deleting also removes the pass file.
        assertFalse(service.getPassFile(TYPE, "A1").exists());
    }

    @Test
    public void foldersHoldMovedPasses() throws Exception {
        // Each emitted folder list is copied and kept, and the checks read the last one.
        List<ArrayList<SelectableCard>> seen = new ArrayList<>();
        // A screen already in RESUMED, so the observer counts as active and receives changes at
        // once.
        LifecycleOwner screen = new LifecycleOwner() {
            final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
            { lifecycle.setCurrentState(Lifecycle.State.RESUMED); }
            @NonNull @Override public Lifecycle getLifecycle() { return lifecycle; }
        };
        service.observeCategories(screen, list -> seen.add(new ArrayList<>(list)));
        TestWallet.addPass(service, issuer, "A1", null, 0);

        long folder = service.addCategory("Shops"); // adds the folder
        shadowOf(Looper.getMainLooper()).idle();
        // Folder ids are positive; 0 is the value for a pass in no folder, as the checks below
        // show.
        assertTrue(folder > 0);
        SelectableCard card = SelectableCard.findById(seen.get(seen.size() - 1), folder);
        assertEquals("Shops", card.getName());
        // An empty folder reports position 0, which becomes 1 once the pass moves in.
        assertEquals(0, card.getPosition());

        service.setPassCategory(TYPE, "A1", folder); // moves the pass into it
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, SelectableCard.findById(seen.get(seen.size() - 1), folder).getPosition());
        // The move is also stored, since a fresh load reads the folder id back.
        assertEquals(folder, PassRecord.findRecord(load(1), TYPE, "A1").getPassFolder());

        // "Food and drinks near home" has 25 characters; the first 20 are "Food and drinks near".
        assertTrue(service.renameCategory(folder, "Food and drinks near home")); // renames it, cut to 20
        // An empty name is refused with false and the stored name stays.
        assertFalse(service.renameCategory(folder, ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Food and drinks near", SelectableCard.findById(seen.get(seen.size() - 1), folder).getName());

        service.removeCategory(folder); // removes it: its pass goes back to no folder
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(SelectableCard.findById(seen.get(seen.size() - 1), folder));
        // The folder's pass shows no folder both in the in-memory list and after a fresh database
        // load.
        assertEquals(0L, PassRecord.findRecord(service.getPasses(), TYPE, "A1").getPassFolder());
        assertEquals(0L, PassRecord.findRecord(load(2), TYPE, "A1").getPassFolder());
    }

    @Test
    public void perPassFlagsAreStoredAndReadBack() throws Exception {
        TestWallet.addPass(service, issuer, "A1", null, 0);
        TestWallet.addPass(service, issuer, "B2", null, 0);
        // The first load only reports the list read at onCreate, so load(2) is the one that reads
        // the database.
        load(1);
        PassRecord a = PassRecord.findRecord(load(2), TYPE, "A1");
        // A new pass starts flagged, visible and pending.
        assertTrue(a.isFlagged() && a.isVisible() && a.isPending());

        service.setPassRegistered(TYPE, "A1", false);
        service.setPassVisible(TYPE, "A1", false);
        service.setSuggestOnLockScreen(TYPE, "A1", false);
        ArrayList<PassRecord> passes = load(3);
        a = PassRecord.findRecord(passes, TYPE, "A1");
        // After the three calls all three flags read back false, while B2 keeps its defaults.
        assertFalse(a.isFlagged() || a.isVisible() || a.isPending());
        PassRecord b = PassRecord.findRecord(passes, TYPE, "B2");
        assertTrue(b.isFlagged() && b.isVisible() && b.isPending());

        // Registering again makes the pass visible too; the pending flag stays as it was.
        service.setPassRegistered(TYPE, "A1", true);
        a = PassRecord.findRecord(load(4), TYPE, "A1");
        assertTrue(a.isFlagged() && a.isVisible());
        assertFalse(a.isPending());
    }
}
