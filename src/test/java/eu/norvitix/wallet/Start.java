/*
 * Drives the whole app from its manifest under Robolectric instead of asserting anything. Services
 * that declare a nested Binder class are created first and registered for binding, optional test
 * passes are stored, and then one activity is launched from firstIntent. Twenty rounds then
 * advance the paused main looper, start every service the app asked for and replace the top
 * activity with whichever activity was started last. printTexts walks the final top window, and
 * its decor view is drawn into a PNG. Bindings must be registered before any activity binds, and
 * the choreographer must be paused before the first launch.
 */
package eu.norvitix.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import eu.norvitix.wallet.services.PassbookService;

/**
 * The start command (README): runs the app in Robolectric as Android would. It creates the services that the app
 * binds (those with a local Binder), starts the manifest's launcher activity, or the activity that the optional
 * intent resolves to (-Dstart.action, -Dstart.data, -Dstart.type, -Dstart.extras=k=v,k=v; -Dstart.passes=N stores N
 * test passes first, for a returning user), starts the services
 * and follows the activities that the app starts, then prints the visible texts of the screen on top and writes
 * target/start.png. Not a test: surefire runs it only when named (-Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    /**
     * The Robolectric application for this run. Package lookups, bindings and the started-service
     * queue all go through its shadow.
     */
    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void start() throws Exception {
        // Every service the manifest declares is checked. One whose class declares a nested Binder
        // subclass counts as bound and is created up front, so the app's bindService calls reach
        // that instance instead of starting it.
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Class<?> cls = Class.forName(info.name);
            for (Class<?> inner : cls.getDeclaredClasses()) {
                if (Binder.class.isAssignableFrom(inner)) {
                    // onBind is called directly with an explicit intent, and Robolectric then
                    // hands the binder it returns to every bindService call for this component.
                    Service service = Robolectric.buildService(cls.asSubclass(Service.class)).create().get();
                    IBinder binder = service.onBind(new Intent(app, cls));
                    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls), binder);
                }
            }
        }
        // -Dstart.passes=N: a returning user (tutorial seen) with N signed test passes stored through the service.
        Integer stored = Integer.getInteger("start.passes");
        // Only when the property is set: onboarding is marked complete so launch skips the
        // tutorial, then passes S1 to SN are stored in folder 0. N of 0 stores nothing but still
        // marks onboarding done, and a value that is not a number leaves the property null, so
        // nothing happens.
        if (stored != null) {
            AppPreferences.setOnboardingCompleted(app, true);
            PassbookService passbook = TestWallet.bindPassbookService(app);
            PkPassFixture issuer = new PkPassFixture();
            for (int i = 1; i <= stored; i++) TestWallet.addPass(passbook, issuer, "S" + i, null, 0);
        }
        // Frames run as the clock advances, as on a device: the splash cancels its draws on Android 12 and newer.
        ShadowChoreographer.setPaused(true);
        // While paused, frames arrive only as idleFor advances the clock, one every 16 ms, so each
        // 500 ms round runs about 31 frames.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Activity top = launch(firstIntent());
        // Twenty rounds of 500 ms give the app ten seconds of simulated time. Each round follows
        // at most one new activity, so a chain of more than twenty launches stops short.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent service;
            // Drains every service start queued during the round. Implicit intents have no class
            // to build and are dropped.
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                if (service.getComponent() == null) continue;
                Class<?> cls = Class.forName(service.getComponent().getClassName());
                if (hasBinder(cls)) continue; // a bind of a service created above
                // Each started service gets a fresh instance. It receives flags 0 and the round
                // number as its start id.
                Robolectric.buildService(cls.asSubclass(Service.class), service).create().startCommand(0, round);
            }
            // The top activity's queue is checked before the application's, so a start from either
            // context is followed. The previous activity is left as it is, not finished.
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next == null) next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) top = launch(next);
        }
        System.out.println("== screen: " + top.getClass().getName());
        printTexts(top.getWindow().getDecorView());
        View decor = top.getWindow().getDecorView();
        // A view that was never laid out has a width or height of 0, which createBitmap rejects,
        // so each side is at least one pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        File out = new File("target/start.png");
        try (OutputStream os = new FileOutputStream(out)) {
            // Quality is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("== screenshot: " + out.getAbsolutePath());
    }

    /**
     * True when the class declares a nested Binder subclass, the same test the creation loop uses
     * to choose bound services.
     */
    private static boolean hasBinder(Class<?> cls) {
        for (Class<?> inner : cls.getDeclaredClasses()) if (Binder.class.isAssignableFrom(inner)) return true;
        return false;
    }

    private Intent firstIntent() {
        String action = System.getProperty("start.action", "");
        // Without -Dstart.action the manifest's launcher intent is used as it is.
        if (action.isEmpty()) return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Intent intent = new Intent(action);
        String data = System.getProperty("start.data", ""), type = System.getProperty("start.type", "");
        // Data and type must be set in one call, because setData clears the type and setType
        // clears the data.
        if (!data.isEmpty() && !type.isEmpty()) intent.setDataAndType(Uri.parse(data), type);
        else if (!data.isEmpty()) intent.setData(Uri.parse(data));
        else if (!type.isEmpty()) intent.setType(type);
        // With no extras, split yields one empty string, which has no '=' and is skipped. For
        // k=a=b only the first '=' splits, so the value is a=b. An entry starting with '=' is
        // skipped because eq must be above 0. Every value is a String.
        for (String extra : System.getProperty("start.extras", "").split(",")) {
            int eq = extra.indexOf('=');
            if (eq > 0) intent.putExtra(extra.substring(0, eq), extra.substring(eq + 1));
        }
        // A SEND intent also carries the data URI as its stream, where share targets read the
        // shared content.
        if (Intent.ACTION_SEND.equals(action) && !data.isEmpty()) intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(data));
        // The package manager's best match among the app's activities is taken, and setClassName
        // makes the intent explicit so launch can build it.
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        if (resolved == null) throw new IllegalArgumentException("no activity of the app handles " + intent);
        intent.setClassName(app, resolved.activityInfo.name);
        return intent;
    }

    /**
     * The intent must name a component, as firstIntent and the loop ensure. setup creates, starts,
     * resumes and shows the activity before it is returned.
     */
    private Activity launch(Intent intent) throws ClassNotFoundException {
        System.out.println("== start " + intent);
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Depth first in child order. A view that is not visible hides its whole subtree, and only
     * non-empty TextView texts are printed, buttons included.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
