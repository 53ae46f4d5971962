/*
 * Shared helpers that reach the pass service the way the app does and fill it with signed fixture
 * passes. bindPassbookService must run before an activity binds, and addPass needs the service it
 * returns.
 */
package eu.norvitix.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;

import eu.norvitix.wallet.pkpass.Pass;
import eu.norvitix.wallet.pkpass.ValidationResult;
import eu.norvitix.wallet.services.PassbookService;

/** Shared test steps: the pass service as the app binds it, and passes stored through it. */
public final class TestWallet {
    private TestWallet() {
    }

    /** Creates PassbookService as Android does for a bound client; the app's bindService calls then connect to it. */
    public static PassbookService bindPassbookService(Application app) {
        // Robolectric keeps static singletons between tests: screens that earlier tests left open would get this test's events.
        clearStatic("app.resources.PassbookNotifier.instance");
        clearStatic("androidx.localbroadcastmanager.content.LocalBroadcastManager.mInstance");
        // The service is created directly and its binder registered for its component, so every
        // later bindService call for PassbookService reaches this same instance.
        PassbookService service = Robolectric.buildService(PassbookService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, PassbookService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PassbookService.class), binder);
        return ((PassbookService.LocalBinder) binder).getService();
    }

    /** Sets the static field named "package.Class.field" back to null, as in a new app process; returns its old value. */
    public static Object clearStatic(String name) {
        // The name splits at its last dot: for a.b.C.f the class is a.b.C and the field is f. A
        // nested class must therefore be written with '$'.
        int dot = name.lastIndexOf('.');
        try {
            Field field = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
            field.setAccessible(true);
            Object earlier = field.get(null);
            // The field must be static and of a reference type, since the null target and the null
            // value both require that.
            field.set(null, null);
            return earlier;
        } catch (ReflectiveOperationException e) {
            // A misspelt class or field fails the test at once rather than leaving the old
            // singleton in place.
            throw new IllegalStateException(e);
        }
    }

    /** Builds a signed pass with this serial (and web service URL, or null), opens it and stores it in the folder. */
    public static Pass addPass(PassbookService service, PkPassFixture issuer, String serial, String webServiceUrl,
                               long folder) throws Exception {
        // The file goes into the service's cache folder and is named by the serial, so two passes
        // with the same serial share one file.
        File file = issuer.build(new File(service.getCacheDir(), "test-" + serial + ".pkpass"),
                PkPassFixture.passJson(serial, webServiceUrl));
        Pass pass = new Pass(service, file);
        if (pass.open() != ValidationResult.OK) throw new IllegalStateException("fixture pass does not open");
        service.savePass(pass, file, folder, 4096, false);
        // Idling runs what savePass posted, so callers see its effects as soon as this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return pass;
    }
}
