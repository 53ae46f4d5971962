/*
 * Holds the shared steps for the screen tests. newProcess clears the app's static singletons and
 * FileProvider's path cache, so a test starts as if in a new process. waitFor alternates idling
 * the main looper with real sleeps, so that background loader threads can post their results.
 * withText finds a visible TextView by its exact text with a depth-first search. click and
 * longClick then climb to an ancestor that takes the event, and run the posted work.
 */
package eu.norvitix.wallet.screens;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import eu.norvitix.wallet.TestWallet;

/** Test steps for the wallet screens: wait for the service's background work, find a view by its text. */
public final class WalletSteps {
    private WalletSteps() {
    }

    /** Earlier tests' singletons: kept reachable, as PassDatabase.finalize closes the shared database handle. */
    private static final List<Object> EARLIER = new ArrayList<>();

    /**
     * A new app process: the app's static singletons (pass database, event queue, notifications) would otherwise keep
     * the previous test's database and context, as Robolectric reuses loaded classes between tests.
     */
    static void newProcess() throws Exception {
        // Each name is a class name followed by a static field name, handed to
        // TestWallet.clearStatic. Its return value is kept in EARLIER.
        for (String name : new String[]{"app.passdb.PassDatabase.instance", "app.passdb.PassDatabase.database",
                "app.resources.PassbookNotifier.instance", "eu.norvitix.wallet.services.NotificationHelper.instance"}) {
            EARLIER.add(TestWallet.clearStatic(name));
        }
        // FileProvider keeps the paths of the first process's folders; each test has new ones.
        Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
    }

    /** Runs the main looper (and lets the service's loader threads work) until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // At most 200 rounds, each advancing 100 ms of looper time and sleeping 25 ms of real
        // time. That is 20 seconds on the looper and about five seconds of real time.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // The condition is checked once more after the last round before the test fails.
        if (!condition.getAsBoolean()) throw new AssertionError("condition not reached");
        // One more second of looper time lets work that followed from the condition run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** The visible view showing this text, or null. */
    public static View withText(View view, String text) {
        // A view that is not visible hides its whole subtree, so the search does not descend into
        // it.
        if (view.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares characters, so styled text matches its plain content; the match
        // is exact and case-sensitive.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            // Children are searched in order, so the first match in depth-first order wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the view showing this text, or its nearest clickable parent, as a tap would. */
    static void click(View root, String text) {
        View view = withText(root, text);
        if (view == null) throw new AssertionError("no view shows " + text);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        // Runs the work the click posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-clicks the view showing this text, or its nearest long-clickable parent. */
    static void longClick(View root, String text) {
        View view = withText(root, text);
        if (view == null) throw new AssertionError("no view shows " + text);
        while (!view.isLongClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
