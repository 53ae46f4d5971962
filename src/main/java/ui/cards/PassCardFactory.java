/*
 * Builds the front and back views of one pass card from a record of passes. getFrontView picks one
 * of several paths: re-decorate an existing front in place, inflate a full front, upgrade a
 * lightweight front with content and show or hide its middle by position, or inflate a new card.
 * decorate and attachContentLayout do the shared work, and getBackView builds the reverse side.
 * The factory remembers the record's last seen update time and whether content was attached, so
 * each result depends on earlier calls.
 */
package ui.cards;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import eu.norvitix.wallet.R;
import eu.norvitix.wallet.pkpass.Pass;
import eu.norvitix.wallet.services.PassRecord;
import eu.norvitix.wallet.services.PassUtils;
import eu.norvitix.wallet.utils.DebugLog;
import eu.norvitix.wallet.utils.ViewUtils;
import eu.norvitix.wallet.view.PassCardLayout;
import app.cardstack.CardDecorateHelper;

import java.util.HashMap;

/**
 * Tworzy widoki frontu i tyłu karty
 */
public class PassCardFactory  {

    private Activity activity;
    private PassRecord passes;
    /**
     * Set once attachContentLayout succeeds and never reset. After that the attach step is skipped
     * for every later card view, including a different one.
     */
    private boolean fullLayoutLoaded = false;
    /**
     * Record update time at the last in-place decoration. getFrontView re-decorates a reusable
     * front when the record's time differs.
     */
    private long lastUpdate;
    private int screenWidth;
    /**
     * getFrontView compares passSideTag to these objects with ==, that is, by reference.
     */
    private static final Integer FRONT_TAG = Integer.valueOf(0);
    private static final Integer BACK_TAG = Integer.valueOf(1);

    public PassCardFactory(Activity activity, PassRecord passes) {
        this.activity = activity;
        this.passes = passes;
        lastUpdate = passes.getUpdateTime();
        DisplayMetrics metrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width in pixels, read only for the hide threshold in getFrontView.
        this.screenWidth = metrics.widthPixels;
    }


    private View createFrontLayout() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent; decorate sets its layout params afterwards.
        PassCardLayout cardView = (PassCardLayout) inflater.inflate(R.layout.pass_card, null, false);
        cardView.setTag(R.id.passSideTag, FRONT_TAG);
        if (passes.getCurrentPass() != null) {
            if (passes.getCurrentPass().getBackgroundDrawable() != null) {
                // A hardware layer is used only when the current pass has a background drawable. A
                // null current pass skips the whole check.
                cardView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        }
        // With full set to true, decorate never reads the offset.
        decorate(FrameLayout.LayoutParams.MATCH_PARENT, cardView, true);
        return cardView;
    }

    private boolean attachContentLayout(View cardView) {
        FrameLayout cardViewContent = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.pass_card_content, null, false);
        // Returns true only when the card has the cardLayoutContent placeholder and inflation
        // returned a view. replaceView then puts the new content in the placeholder's place.
        if(cardView.findViewById(R.id.cardLayoutContent)!= null) {
            if(cardViewContent!= null) {
                ViewUtils.replaceView(cardView.findViewById(R.id.cardLayoutContent), cardViewContent);
                return true;
            }else {return false;}
        }else{return false;}
    }

    /**
     * dekoruje widok frontu karty
     */
    public void decorate(int offset, View cardView, boolean full) {
        Pass pass = passes.getCurrentPass();

        LayoutInflater inflater = LayoutInflater.from(activity);
        // The stub is found only on the first full call, because an inflated ViewStub leaves the
        // view tree. Later full calls skip decoration and only make the middle and footer visible.
        if (full) {

            ViewStub middle = (ViewStub) cardView.findViewById(R.id.pass_middle_stub);
            if (middle != null) {
                DebugLog.logDebug(this, "getFrontView", "inflating stub");

                middle.setLayoutResource(CardDecorateHelper.getMiddleLayoutRes(passes.getCurrentPass()));
                middle.inflate();

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(0, 0, 0, (int) activity.getResources().getDimension(R.dimen.margin_bottom_display) + (int) activity.getResources().getDimension(R.dimen.margin_bottom_display_gap));
                cardView.setLayoutParams(layoutParams);

                ((LinearLayout) cardView.findViewById(R.id.pass_middle)).setClipChildren(false);

                DebugLog.logDebug(this, "getFrontView", "decorating stub");
                // getChangedFields compares the previous and current pass, and the resulting map
                // is handed to decorateFrontSide.
                HashMap<String, String> changedFields = PassUtils.getChangedFields(passes.getPreviousPass(), pass);
                CardDecorateHelper.decorateFrontSide(activity, inflater, (PassCardLayout) cardView, pass, changedFields,  false, false);
                DebugLog.logDebug(this, "getFrontView", "decorated stub");
            }

            cardView.findViewById(R.id.pass_middle).setVisibility(View.VISIBLE);
            cardView.findViewById(R.id.footerArea).setVisibility(View.VISIBLE);


        } else {
            DebugLog.logDebug(this, "getFrontView", "decorate header");// tylko header so sie dzieje
            // A negative offset becomes MATCH_PARENT (-1). A non-negative one goes through
            // Math.min with -1, so 300 also gives -1, and the height is MATCH_PARENT either way.
            offset = offset < 0 ? FrameLayout.LayoutParams.MATCH_PARENT : Math.min(FrameLayout.LayoutParams.MATCH_PARENT, offset);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, offset);
            layoutParams.setMargins(0, 0, 0, (int) activity.getResources().getDimension(R.dimen.margin_bottom_display) + (int) activity.getResources().getDimension(R.dimen.margin_bottom_display_gap));
            cardView.setLayoutParams(layoutParams);

            // The header-only path passes null instead of a changed-fields map and true as the
            // first flag, where the full path passes false.
            CardDecorateHelper.decorateFrontSide(activity, inflater, (PassCardLayout) cardView, pass, null,true, false);

            DebugLog.logDebug(this, "getFrontView", "decorate header end");

        }


    }

    /**
     * tworzy widok do tyłu karty
     */
    public View getBackView(Bitmap screenBitmap) {
        DebugLog.logDebug(this, "getBackView", "start");

        // Returns null when no activity is held, so callers must be ready for a missing view.
        if (this.activity == null)  return null;

        //widok LayoutInflater
        LayoutInflater inflater = LayoutInflater.from(activity);
        PassCardLayout cardView = (PassCardLayout) inflater.inflate(R.layout.pass_card_back, null, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // The back side's bottom margin uses pass_field_margin instead of the front's two display
        // margins.
        layoutParams.setMargins(0, 0, 0, (int) activity.getResources().getDimension(R.dimen.pass_field_margin));
        cardView.setLayoutParams(layoutParams);

        //oznaczenie widoku jako tył karty
        cardView.setTag(R.id.passSideTag, BACK_TAG);

        // Unlike the front, the back decoration receives the whole record and the screen bitmap,
        // not just the current pass.
        CardDecorateHelper.decorateBackSide(activity, inflater, cardView, passes,  screenBitmap);

        DebugLog.logDebug(this, "getBackView", "end");

        return cardView;
    }

    /**
     * tworzy widok do frontu karty każdorazowo
     */
    public View getFrontView(int position, View cardView) {
        DebugLog.logDebug(this, "getFrontView", "start");

        // A front PassCardLayout that already has a middle section is re-decorated in place. This
        // happens when position is -2 or when the record's update time changed since lastUpdate.
        if (cardView != null && cardView instanceof PassCardLayout && cardView.getTag(R.id.passSideTag) == FRONT_TAG &&
                cardView.findViewById(R.id.pass_middle) != null &&
                (position == -2 || lastUpdate != passes.getUpdateTime())) {

            // Refreshing lastUpdate first means a later call with an unchanged record skips this
            // branch, unless position is -2.
            lastUpdate = passes.getUpdateTime();

            Pass pass = passes.getCurrentPass();
            Pass oldPass = passes.getPreviousPass();
            LayoutInflater inflater = LayoutInflater.from(activity);

            HashMap<String, String> changedFields = PassUtils.getChangedFields(oldPass, pass);
            CardDecorateHelper.decorateFrontSide(activity, inflater, (PassCardLayout) cardView, pass, changedFields, false, false);

            cardView.findViewById(R.id.pass_middle).setVisibility(View.VISIBLE);

            cardView.findViewById(R.id.footerArea).setVisibility(View.VISIBLE);

            return cardView;

        } else    if (position == -2) {
            // Position -2 without a reusable front always gets a new, fully decorated front.
            return createFrontLayout();

        } else {

            // chowamy zawartosc karty jesli offset mniejszy niż screenWidth/95*20 + margin_top_no_display
            int threshold = screenWidth / 95 * 20 + (int) activity.getResources().getDimension(R.dimen.margin_top_no_display);

            if (cardView != null && cardView instanceof PassCardLayout && cardView.getTag(R.id.passSideTag) == FRONT_TAG) {
                if (!fullLayoutLoaded) {
                    DebugLog.logDebug(this, "getFrontView", "replace with full layout");
                    // Tried only while the flag is false. A failed attach leaves the flag false,
                    // so the next call tries again.
                    fullLayoutLoaded = attachContentLayout(cardView);
                    if (fullLayoutLoaded) {

                        View content = cardView.findViewById(R.id.cardLayoutContentLoaded);
                        // The new content starts transparent and fades in over 200 ms once the
                        // header is decorated.
                        content.setAlpha(0);
                        if (passes.getCurrentPass().getBackgroundDrawable() != null) {
                            cardView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        }
                        // The position is passed as the offset, but the header path of decorate
                        // sets the height to MATCH_PARENT regardless.
                        decorate(position, cardView, false);
                        content.animate().alpha(1).setDuration(200);
                    }
                }

                // threshold is screenWidth / 95 * 20 with the integer division first, plus the
                // margin_top_no_display in pixels; for 1080 px the first part is 11 * 20 = 220,
                // not 227. Positions 0..threshold hide the middle with INVISIBLE, keeping its
                // space; others, including negatives, get full decoration.
                if (position >= 0 && position <= threshold) {
                    DebugLog.logDebug(this, "getFrontView", "hiding the pass content");

                    View middle = cardView.findViewById(R.id.pass_middle);
                    if (middle != null)  middle.setVisibility(View.INVISIBLE);
                } else {
                    DebugLog.logDebug(this, "getFrontView", "full decoration");

                    // Full decoration sets footerArea to VISIBLE, but the next step hides it again
                    // for any position of 0 or more. After this path, the footer stays visible
                    // only for negative positions.
                    decorate(position, cardView, true);
                }

                // Negative positions skip hiding, so the footer keeps whatever visibility decorate
                // left it with.
                if (position >= 0) {

                    View footerArea = cardView.findViewById(R.id.footerArea);
                    if (footerArea != null) footerArea.setVisibility(View.INVISIBLE);

                }

                return cardView;

            } else {
                DebugLog.logDebug(this, "getFrontView", "inflating new card view");
                if (this.activity == null) {
                    return null;
                }

                //widok LayoutInflater
                PassCardLayout newCardView;

                // With no reusable front, a view tagged as the back side is replaced by a fully
                // decorated front. Anything else, null included, is replaced by the lightweight
                // empty card.
                if (cardView != null && cardView.getTag(R.id.passSideTag) == BACK_TAG) {
                    DebugLog.logDebug(this, "getFrontView", "new fully decorated card after its flipping");

                    LayoutInflater inflater = LayoutInflater.from(this.activity);
                    newCardView = (PassCardLayout) inflater.inflate(R.layout.pass_card, null, false);
                    newCardView.setTag(R.id.passSideTag, FRONT_TAG);

                    if (passes.getCurrentPass().getBackgroundDrawable() != null) {
                        newCardView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    }

                    decorate(position, newCardView, true);

                } else {
                    DebugLog.logDebug(this, "getFrontView", "new card - only shape and color");

                    LayoutInflater inflater = LayoutInflater.from(this.activity);
                    newCardView = (PassCardLayout) inflater.inflate(R.layout.pass_card_empty, null, false);
                    newCardView.setTag(R.id.passSideTag, FRONT_TAG);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.setMargins(0, 0, 0, (int) activity.getResources().getDimension(R.dimen.margin_bottom_display) + (int) activity.getResources().getDimension(R.dimen.margin_bottom_display_gap));
                    newCardView.setLayoutParams(layoutParams);

                    // The empty card gets only the pass style, the background colour and rebuilt
                    // bitmaps; no fields are decorated.
                    newCardView.setPassStyle(passes.getPassStyle());
                    newCardView.setPassBackgroundColor(passes.getCurrentPass().getBackgroundColor());
                    newCardView.rebuildBitmaps();
                }
                DebugLog.logDebug(this, "getFrontView", "end");

                return newCardView;
            }

        }

    }

    /**
     * Returns the same record the factory decorates from, so changes to it affect the next
     * getFrontView call.
     */
    public PassRecord getPasses() {
        return this.passes;
    }
}
