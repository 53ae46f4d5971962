/*
 * Drives the card emulation service with command APDUs in two ways: straight through
 * processCommandApdu, and as the platform delivers them, as a Message carrying the command bytes
 * sent to the Binder the service returns from onBind. transceive clears the shared reply field,
 * sends the command with the reader Messenger as replyTo, and pumps the main looper until that
 * Messenger's Binder fills reply. Passes are first saved into a bound PassbookService, because the
 * answer depends on which passes of the type exist and which one is selected. Answers are compared
 * as hex: the payload bytes followed by 9000 on success, or a status word alone.
 */
package eu.norvitix.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Binder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import app.cardstack.CardStackFragment;
import eu.norvitix.wallet.pkpass.Pass;
import eu.norvitix.wallet.screens.MainActivity;
import eu.norvitix.wallet.services.PassbookService;
import eu.norvitix.wallet.services.nfchce.NfcHceApduService;
import eu.norvitix.wallet.utils.HexUtils;

/** The NFC reader's commands to the card emulation service, as the platform's NFC stack sends them. */
@RunWith(RobolectricTestRunner.class)
public class NfcHceApduServiceTest {
    /**
     * The select command the service accepts; it is answered with 9000 alone, before any pass-type
     * command is sent.
     */
    private static final String SELECT_AID = "00A4040008F06162736F6C6F6B";
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Built by Robolectric with onCreate already run; JUnit makes a new test instance per test
     * method, so each test gets its own service.
     */
    private final NfcHceApduService service = Robolectric.buildService(NfcHceApduService.class).create().get();
    /**
     * Last answer seen by the reader Binder; null means no answer yet, and transceive resets it
     * before every command.
     */
    private byte[] reply;
    /** The NFC stack's side, in its own process: the service answers here, at once or later through sendResponseApdu. */
    private final Messenger reader = new Messenger(new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel out, int flags) {
            // The Binder receives the raw one-way send, so it reads the Parcel itself: the
            // interface token first, then an int that is non-zero when a Message follows.
            data.enforceInterface("android.os.IMessenger");
            // The answer bytes sit in the Message's Bundle under "data", the same key transceive
            // uses for commands.
            if (data.readInt() != 0) reply = Message.CREATOR.createFromParcel(data).getData().getByteArray("data");
            return true;
        }
    });

    @Test
    public void selectedPassAnswersWithItsPayload() throws Exception {
        // A bound PassbookService holds the passes the card emulation service answers from.
        PassbookService wallet = TestWallet.bindPassbookService(app);
        PkPassFixture issuer = new PkPassFixture();
        addNfcPass(wallet, issuer, "A", "PAYLOAD-A");
        assertEquals("9000", transceive(SELECT_AID));
        // With a single pass of the type, no choice is needed and its NFC message is the answer.
        assertEquals(hex("PAYLOAD-A") + "9000", transceive(passTypeCommand(PkPassFixture.PASS_TYPE_ID)));

        // Two passes of the type and none chosen: not found, and the user is asked to choose one.
        addNfcPass(wallet, issuer, "B", "PAYLOAD-B");
        assertEquals("6A82", transceive(passTypeCommand(PkPassFixture.PASS_TYPE_ID)));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Takes the first posted notification, which is the choose-a-pass one in this test.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The Intent stored inside the notification's content PendingIntent, which opens the
        // wallet.
        Intent choose = shadowOf(notification.contentIntent).getSavedIntent();

        // The notification opens the wallet on the passes of that type; the pass on screen becomes the selection.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, choose).setup().get();
        // Advances the main looper clock by two seconds so delayed UI work runs before the
        // displayed pass is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Pass shown = ((CardStackFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)).getDisplayedPass();
        // Whichever of A or B is on screen, its NFC message is now the answer, so the test does
        // not fix which one.
        assertEquals(hex(shown.getNFCMessage()) + "9000", transceive(passTypeCommand(PkPassFixture.PASS_TYPE_ID)));
    }

    @Test
    public void otherCommandsAnswerErrorStatus() throws Exception {
        // A pass of the fixture type but without an NFC section, so the second 6A82 below comes
        // from the missing payload rather than a missing pass.
        TestWallet.addPass(TestWallet.bindPassbookService(app), new PkPassFixture(), "plain", null, 0);
        // an unknown AID
        assertEquals("6E00", HexUtils.INSTANCE.toHex(service.processCommandApdu(HexUtils.INSTANCE.fromHex("00A4040008A000000003101001"), null)));
        // an unknown instruction of the proprietary class
        assertEquals("6984", HexUtils.INSTANCE.toHex(service.processCommandApdu(HexUtils.INSTANCE.fromHex("80CA000000"), null)));
        // a pass type with no pass, and a pass without NFC payload
        assertEquals("6A82", transceive(passTypeCommand("pass.other")));
        assertEquals("6A82", transceive(passTypeCommand(PkPassFixture.PASS_TYPE_ID)));
    }

    private static String hex(String text) {
        return HexUtils.INSTANCE.toHex(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String passTypeCommand(String passTypeId) {
        // Builds class 80, instruction B4, P1 and P2 zero, then the ID length as two hex digits
        // and the ID bytes; for "pass.other" (10 chars) the header is 80B400000A. The length
        // counts chars, which equals the byte count for ASCII IDs.
        return "80B40000" + String.format("%02X", passTypeId.length()) + hex(passTypeId);
    }

    private String transceive(String apdu) throws Exception {
        reply = null;
        // what is 0; only the Bundle and replyTo matter to the service here.
        Message command = Message.obtain(null, 0);
        Bundle data = new Bundle();
        data.putByteArray("data", HexUtils.INSTANCE.fromHex(apdu));
        command.setData(data);
        command.replyTo = reader;
        // A fresh Messenger on the Binder from onBind, as the NFC stack would hold one.
        new Messenger(service.onBind(new Intent())).send(command);
        // Polls up to 1000 times with 10 ms sleeps, about ten seconds, idling the main looper each
        // turn since the answer may come later through sendResponseApdu.
        for (int wait = 0; reply == null && wait < 1000; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer to " + apdu, reply);
        return HexUtils.INSTANCE.toHex(reply);
    }

    private static void addNfcPass(PassbookService wallet, PkPassFixture issuer, String serial, String payload) throws Exception {
        // Prepends an "nfc" object to the fixture's pass JSON; substring(1) drops the fixture's
        // opening brace so the two join into one object.
        String json = "{\"nfc\":{\"message\":\"" + payload + "\",\"encryptionPublicKey\":\"MDkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDIgAC\"},"
                + PkPassFixture.passJson(serial, null).substring(1);
        File file = issuer.build(new File(wallet.getCacheDir(), "nfc-" + serial + ".pkpass"), json);
        Pass pass = new Pass(wallet, file);
        // The pass is opened before it is saved, so its contents are read from the built file.
        pass.open();
        wallet.savePass(pass, file, 0, 4096, false);
        // Lets the save's main-thread work finish before any command is sent.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
