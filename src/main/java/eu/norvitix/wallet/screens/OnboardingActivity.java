/*
 * Runs a five-page swipeable onboarding tutorial full-screen by hosting a TutorialFragment whose
 * pages come from the inner page provider. The fragment's scroll callbacks recolour the root
 * layout to match each page. Intent extras choose the first page, whether back press advances
 * pages instead of leaving, and whether leaving must first pass through a privacy consent screen.
 * The title tap, the last-page description tap and an unlocked back press all call
 * showPrivacyConsentIfNeeded. When that launches consent, the activity stays open until the
 * consent result arrives, applies the chosen collection settings, then finishes.
 */
package eu.norvitix.wallet.screens;

import static tutorial.ui.TransformType.ALPHA;
import static tutorial.ui.TransformType.SCALE_X;
import static tutorial.ui.TransformType.SCALE_Y;
import static tutorial.ui.TransformType.TRANSLATE_HORIZONTAL;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.analytics.WalletAnalytics;
import eu.norvitix.wallet.R;
import privacy.DataPrivacyPreferences;
import app.resources.IntentHelper;
import app.resources.NfcConfigSourceFactory;
import tutorial.ui.TransformSpec;
import tutorial.ui.TutorialFragment;
import tutorial.ui.TutorialPage;
import util.RtlHelper;

public class OnboardingActivity extends AppCompatActivity implements TutorialFragment.TutorialListener {

    /**
     * Static, so it is created once when the class loads and shared by every instance; it reports
     * whether the consent screen is still owed.
     */
    private static final DataPrivacyPreferences consentGate = new NfcConfigSourceFactory().getPrivacyPreferences();

    private TutorialFragment tutorialFragment;
    /**
     * Must match the cases 0 to 4 in OnboardingPageFactory, since it bounds the pages the fragment
     * asks for and defines the last page and the right-to-left mirroring.
     */
    private int pageCount = 5;
    private TutorialPage.PageProvider pageFactory;
    private int startPage = 0;
    /**
     * When true, back press behaves like a description tap instead of leaving the screen.
     */
    private boolean lockBackPress = false;
    private boolean requirePrivacyConsent = false;

    private WalletAnalytics walletAnalytics = new NfcConfigSourceFactory().getWalletAnalytics();
    /**
     * Registered during field initialisation, so registration happens before the activity is
     * started, as the Activity Result API requires.
     */
    private final ActivityResultLauncher<Intent> consentLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onPrivacyConsentResult);

    /**
     * Collection settings change only for RESULT_OK with data and a result bundle; otherwise they
     * stay as they were. Missing keys in the bundle read as false. The activity finishes in every
     * case, so cancelling consent still ends onboarding.
     */
    private void onPrivacyConsentResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            Bundle resultBundle = result.getData().getBundleExtra("DataPrivacyConsentResult");
            if (resultBundle != null) {
                boolean analytics = resultBundle.getBoolean("DataPrivacyConsentParamAnalytics");
                boolean crashReports = resultBundle.getBoolean("DataPrivacyConsentParamCrashReports");

                walletAnalytics.getAnalytics().setAnalyticsCollectionEnabled(analytics);
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(crashReports);
            }
        }

        finish();
    }

    /**
     * Returns true when the caller may finish now, and false when consent was launched and
     * onPrivacyConsentResult will finish instead. If requirePrivacyConsent is false, the gate is
     * never consulted.
     */
    private boolean showPrivacyConsentIfNeeded() {
        if(requirePrivacyConsent && consentGate.getShouldShowPrivacyConsent()) {
            IntentHelper.startPrivacyConsent(this, consentLauncher);

            return false;
        }
        return true;
    }

    // ignore font size changes
    @Override
    protected void attachBaseContext(Context baseContext) {
        // Copying the current configuration keeps locale and other settings and changes only the
        // font scale, so text keeps its layout sizes whatever the system font setting.
        Configuration overrideConfiguration = new Configuration(baseContext.getResources().getConfiguration());

        overrideConfiguration.fontScale = (float) 1.0;
        applyOverrideConfiguration(overrideConfiguration);

        super.attachBaseContext(baseContext);
    }

    @Override
    public void onDescriptionClicked(int position) {
        // With pageCount 5 the last page is 4, where a tap exits; on page 2 the tap scrolls to
        // page 3.
        if(position == pageCount - 1) {
            if(showPrivacyConsentIfNeeded()) {
                finish();
            }
        }
        else {
            tutorialFragment.scrollToPage(position + 1);
        }
    }

    @Override
    public void onTitleClicked(int position) {
        // A title tap leaves onboarding from any page, not just the last one.
        if(showPrivacyConsentIfNeeded()) {
            finish();
        }
    }

    @Override
    public void onPageScrolled(int position, float normalisedPosition, int pixelOffset, int currentColour) {
        // rootLayout is only assigned in onCreate, so callbacks that arrive before then are
        // ignored.
        if (rootLayout != null) {
            // Set the background colour to the current colour
            rootLayout.setBackgroundColor(currentColour);
        }
    }

    @Override
    public void onPageChanged(int oldPosition, int newPosition) {
        // Builds a whole page from the provider just to read its background colour, so the colour
        // always comes from the same definitions the fragment uses.
        if (rootLayout != null) {
            // Set the new background colour for the complete new page
            rootLayout.setBackgroundColor(
                    // Create the page for the new position
                    pageFactory.getPage(this, newPosition)
                            // Get the background colour
                            .getBackgroundColor());
        }
    }
    /**
     * Assigned in onCreate after setContentView and used as the surface whose background follows
     * the current page.
     */
    private LinearLayout rootLayout;

    /**
     * Non-static inner class so it can call the activity's getString; strings resolve through the
     * activity, not the passed context. Each position maps to its own layout plus a list of view
     * transforms applied during swipes. All pages share one title, and pages 0 to 3 share one
     * description.
     */
    public class OnboardingPageFactory implements TutorialPage.PageProvider {
        @Override
        public TutorialPage getPage(Context context, int position) {
            switch (position) {
                case 0:
                    return TutorialPage.builder()
                            .setLayoutRes(R.layout.onboarding_page_1)
                            .setTitle(getString(R.string.onboarding019))
                            .setDescription(getString(R.string.onboarding009))
                            .setEffects(new TransformSpec[]{TransformSpec.create(R.id.title, ALPHA, 1f),
                               TransformSpec.create(R.id.subTitle, ALPHA, 1f),
                               TransformSpec.create(R.id.text1, ALPHA, 1f),
                               TransformSpec.create(R.id.pic, ALPHA, 1f),
                               TransformSpec.create(R.id.pic, TRANSLATE_HORIZONTAL, 0.5f),
                               TransformSpec.create(R.id.pic, SCALE_X, 1f),
                               TransformSpec.create(R.id.pic, SCALE_Y, 1f)})
                            .build();
                case 1:
                    return TutorialPage.builder()
                            .setLayoutRes(R.layout.onboarding_page_2)
                            .setTitle(getString(R.string.onboarding019))
                            .setDescription(getString(R.string.onboarding009))
                            .setEffects(new TransformSpec[]{TransformSpec.create(R.id.text1, ALPHA, 1f),
                                TransformSpec.create(R.id.text2, ALPHA, 1f),
                                TransformSpec.create(R.id.pic, ALPHA, 1f),
                                TransformSpec.create(R.id.pic, TRANSLATE_HORIZONTAL, 0.5f),
                                TransformSpec.create(R.id.pic, SCALE_X, 1f),
                                TransformSpec.create(R.id.pic, SCALE_Y, 1f)})
                            .build();
                case 2:
                    return TutorialPage.builder()
                            .setLayoutRes(R.layout.onboarding_page_3)
                            .setTitle(getString(R.string.onboarding019))
                            .setDescription(getString(R.string.onboarding009))
                            .setEffects(new TransformSpec[]{TransformSpec.create(R.id.text1, ALPHA, 1f),
                                TransformSpec.create(R.id.text2, ALPHA, 1f),
                                TransformSpec.create(R.id.pic, ALPHA, 1f),
                                TransformSpec.create(R.id.pic, TRANSLATE_HORIZONTAL, 0.5f),
                                TransformSpec.create(R.id.pic, SCALE_X, 1f),
                                TransformSpec.create(R.id.pic, SCALE_Y, 1f)})
                            .build();
                case 3:
                    return TutorialPage.builder()
                            .setLayoutRes(R.layout.onboarding_page_4)
                            .setTitle(getString(R.string.onboarding019))
                            .setDescription(getString(R.string.onboarding009))
                            .setEffects(new TransformSpec[]{TransformSpec.create(R.id.text1, ALPHA, 1f),
                                TransformSpec.create(R.id.text2, ALPHA, 1f),
                                TransformSpec.create(R.id.text3, ALPHA, 1f),
                                TransformSpec.create(R.id.text4, ALPHA, 1f),
                                TransformSpec.create(R.id.text5, ALPHA, 1f),
                                TransformSpec.create(R.id.pic, ALPHA, 1f),
                                TransformSpec.create(R.id.pic, TRANSLATE_HORIZONTAL, 0.5f),
                                TransformSpec.create(R.id.pic, SCALE_X, 1f),
                                TransformSpec.create(R.id.pic, SCALE_Y, 1f),
                                TransformSpec.create(R.id.pic2, ALPHA, 1f),
                                TransformSpec.create(R.id.pic2, TRANSLATE_HORIZONTAL, 0.5f),
                                TransformSpec.create(R.id.pic2, SCALE_X, 1f),
                                TransformSpec.create(R.id.pic2, SCALE_Y, 1f)})
                            .build();
                case 4:
                    return TutorialPage.builder()
                            .setLayoutRes(R.layout.onboarding_page_5)
                            .setTitle(getString(R.string.onboarding019))
                            .setDescription(getString(R.string.onboarding001))
                            .setEffects(new TransformSpec[]{TransformSpec.create(R.id.title, ALPHA, 1f),
                                TransformSpec.create(R.id.subTitle, ALPHA, 1f),
                                TransformSpec.create(R.id.text1, ALPHA, 1f),
                                TransformSpec.create(R.id.pic, ALPHA, 1f),
                                TransformSpec.create(R.id.pic, TRANSLATE_HORIZONTAL, 0.5f),
                                TransformSpec.create(R.id.pic, SCALE_X, 1f),
                                TransformSpec.create(R.id.pic, SCALE_Y, 1f)})
                            .build();
            }

            // Reached only for positions outside 0 to 4, which pageCount keeps the fragment from
            // requesting.
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // On page 1 this scrolls to page 2; on the last page it exits through the consent check.
        if(lockBackPress) {
            onDescriptionClicked(tutorialFragment.getCurrentPage());
        }
        else if(showPrivacyConsentIfNeeded()) {
            // Runs the default back handling only when no consent screen was launched.
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before any content is set, so it runs even before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Sets the night mode default for the whole app, not just this screen, forcing the light
        // theme.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // Display cutout modes exist from API 28; short-edges mode lets the full-screen content
        // extend into the cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // Must precede findViewById below, which looks up views in this layout.
        setContentView(R.layout.activity_onboarding);

        // Restore previous selected page
        if(savedInstanceState != null) {
            startPage = savedInstanceState.getInt("tutorialLastPage", 0);
        }

        // Use start page from parent intent
        if(getIntent() != null) {
            // Both extras fall back to 0 or false when the caller did not set them.
            startPage = getIntent().getIntExtra("extra_start_page", 0);
            lockBackPress = getIntent().getBooleanExtra("extra_lock_backpress", false);
            requirePrivacyConsent = getIntent().getBooleanExtra("extra_privacy_policy_consent", false);
        }

        // Set up the view
        rootLayout = findViewById(R.id.activityLayout);
        // The controller acts on this window, with rootLayout as the view it uses for insets
        // control.
        WindowInsetsControllerCompat windowsInsetsController =
                new WindowInsetsControllerCompat(getWindow(), rootLayout);
        // Hide both the status bar and the navigation bar
        windowsInsetsController.hide(WindowInsetsCompat.Type.statusBars()
                | WindowInsetsCompat.Type.navigationBars());
        // When the screen is swiped the system bars will be
        // displayed again by immersive mode
        windowsInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat
                .BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);

        // The provider must exist before the fragment is built, because the builder takes it.
        if(pageFactory == null) {
            // Create an instance of the page factory
            pageFactory = new OnboardingPageFactory();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the FragmentManager restores the old fragment under this tag; replacing
        // it swaps in a fresh one carrying the current listener and start page instead of stacking
        // two.
        TutorialFragment existingFragment = (TutorialFragment) fragmentManager.findFragmentByTag("tutorialFragment");
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        // Custom animations apply only to operations added after this call, so it comes before add
        // or replace.
        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        tutorialFragment = TutorialFragment.newBuilder()
                .setPageCount(pageCount)
                .setPageProvider(pageFactory)
                .build();
        // The fresh fragment reports clicks and scrolling to this activity, which drives
        // navigation and background colour.
        tutorialFragment.setListener(this);
        // Restore the previous position of the tutorial
        tutorialFragment.setCurrentPage(startPage);
        if(existingFragment == null) {
            fragmentTransaction.add(R.id.tutorialFragment, tutorialFragment,
                    "tutorialFragment");
        }
        else {
            fragmentTransaction.replace(R.id.tutorialFragment, tutorialFragment, "tutorialFragment");
        }

        // Commit is asynchronous, so the fragment is attached after onCreate returns.
        fragmentTransaction.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // This key is read back in onCreate as the restored start page.
        // getCurrentPage gives the pager position, mirrored in right-to-left layouts, while
        // setCurrentPage takes the page number.
        int position = tutorialFragment.getCurrentPage();
        // In right-to-left layouts with pageCount 5, pager position 1 is saved as page 3.
        savedInstanceState.putInt("tutorialLastPage", RtlHelper.isRtl() ? pageCount - position - 1 : position);

        super.onSaveInstanceState(savedInstanceState);
    }
}
