/*
 * Builds one child view per card from the adapter, keeps them by group and card index, and
 * recomputes each card's top offset, stacking order and visibility in layoutCards whenever the
 * mode changes. The state all methods share is displayedSpan, -1 for the stack or the span of the
 * shown group, plus flipped with its backView and the tops array from the last layout. A data
 * change rebuilds every view and resets that state; the first layout with a width then positions
 * the cards and reports onLayoutFinished. Touch events reach the gesture detector before any
 * child, so taps select a group in the stack and horizontal flings step through the shown group.
 */
package eu.norvitix.wallet.cardstack;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import eu.norvitix.wallet.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the adapter's cards as stacks, one per group (span). Flat positions run through the
 * groups in order; inside a group the adapter puts the current card last, so it is drawn on top.
 * The cards of a group are offset by a thin edge, the groups by a header's height. A tap shows the
 * tapped group's current card alone; a horizontal fling then moves to the group's next or previous
 * card, and flipCard swaps the shown card for its back side. A stack of one group is shown at once.
 */
public class CardGroupStackLayout extends FrameLayout {

    /**
     * The shape of the stack: the card count of each group, in span order.
     */
    public static class StackState {
        /**
         * One entry per group in span order; spans are list positions, so inserting with span -1
         * shifts every existing span up by one.
         */
        private final List<Integer> groupSizes = new ArrayList<>();

        /**
         * Adds count cards to the group at span. Span -1 starts a new group in front of the others.
         */
        public void addItems(int count, int span) {
            // A span other than -1 must name an existing group, or set and get throw
            // IndexOutOfBoundsException.
            if (span == -1)
                groupSizes.add(0, count);
            else
                groupSizes.set(span, groupSizes.get(span) + count);
        }

        public int getGroupCount() {
            return groupSizes.size();
        }

        public int getItemCount(int span) {
            return groupSizes.get(span);
        }
    }

    /**
     * Positions are flat positions. onCardChanged and onCardOpened give the group's current card
     * as the offset that counts inside the group from its last card (group start + size - 1 -
     * card index); the other callbacks give the flat position the adapter assigns to the card.
     */
    public interface OnDisplayOrHideListener {
        void onCardChanged(int position, int index);
        void onCardSelected(int position);
        void onLayoutFinished();
        void onCardExpanded(int position);
        void onCardFlipped(int position);
        void onCardOpened(int position, View v);
        void onCardDragStarted(int position);
        void onCardDragEnded(int position);
    }

    private StackAdapter<?, ?> adapter;
    private OnDisplayOrHideListener listener;
    // Front views by span and card index.
    private final List<List<View>> views = new ArrayList<>();
    /**
     * Top offset of each flat position from the last layoutCards; empty until the first layout, so
     * taps find no card before it.
     */
    private int[] tops = new int[0];
    /**
     * The back side, added as the last child while a card is flipped; null otherwise.
     */
    private View backView;
    /**
     * Span of the group shown alone, or -1 while every group is stacked.
     */
    private int displayedSpan = -1;
    private boolean flipped;
    /**
     * Set by rebuild and cleared by the first layout with a width, so the posted placement runs
     * once per rebuild.
     */
    private boolean layoutPending;
    private final GestureDetector gestures;

    /**
     * Any data change rebuilds every card view, dropping the displayed group and the back side.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public CardGroupStackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Taps select only in the stack; while a card is shown they are ignored.
                if (adapter == null || displayedSpan != -1)
                    return false;
                // The topmost card under the tap is the last one starting above it.
                for (int p = tops.length - 1; p >= 0; p--) {
                    // Tops ascend with p, so with tops {0, 12, 212} a tap at y 100 stops at p 1; a
                    // tap above 0 selects nothing.
                    if (tops[p] <= e.getY()) {
                        selectGroup(adapter.getSpan(p));
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Horizontal wins ties; velocityX -800 with velocityY 300 moves forward, since a
                // leftward fling has a negative velocityX.
                if (adapter == null || displayedSpan == -1 || Math.abs(velocityX) < Math.abs(velocityY))
                    return false;
                moveInGroup(velocityX < 0);
                return true;
            }
        });
    }

    public void setOnDisplayOrHideListener(OnDisplayOrHideListener listener) {
        this.listener = listener;
    }

    /**
     * The adapter must be non-null; views are built at once but placed only after the next layout.
     */
    public void setCardGroupFrameLayoutAdapter(StackAdapter<?, ?> adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        rebuild();
    }

    /**
     * Every card is created with mode 0 and no view to reuse; child order is settled later, since
     * layoutCards restacks all cards.
     */
    private void rebuild() {
        removeAllViews();
        views.clear();
        backView = null;
        flipped = false;
        StackState state = adapter.getStackLayout();
        for (int span = 0; span < state.getGroupCount(); span++) {
            List<View> group = new ArrayList<>();
            for (int index = 0; index < state.getItemCount(span); index++) {
                View v = adapter.getView(span, index, 0, null);
                group.add(v);
                addView(v);
            }
            views.add(group);
        }
        displayedSpan = state.getGroupCount() == 1 ? 0 : -1;
        // Placing needs the width, so it waits for onLayout.
        layoutPending = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The header height derives from the width, so placing waits for a layout with a non-zero
        // width.
        if (layoutPending && getWidth() > 0 && adapter != null) {
            layoutPending = false;
            // Posted, so layoutCards runs after this layout pass has finished rather than inside
            // it.
            post(() -> {
                if (!isAttachedToWindow())
                    return; // its screen was removed before this ran
                layoutCards();
                if (listener != null)
                    listener.onLayoutFinished();
            });
        }
    }

    /**
     * Sums the sizes of the earlier groups: sizes [3, 2] give 3 for span 1.
     */
    private int groupStart(int span) {
        int start = 0;
        for (int s = 0; s < span; s++)
            start += views.get(s).size();
        return start;
    }

    /**
     * getItemId gives the group's current card index, and computeOffset turns it into the flat
     * position.
     */
    private int currentPosition(int span) {
        return adapter.computeOffset(span, adapter.getItemId(span));
    }

    /**
     * getItemViewType gives the card's index inside its group; a negative span yields no card.
     */
    private View frontAt(int position) {
        int span = adapter.getSpan(position);
        return span < 0 ? null : views.get(span).get(adapter.getItemViewType(position));
    }

    /**
     * Places every card, draws them in flat order and shows only the displayed card, if any.
     */
    private void layoutCards() {
        // adapter.getCount must match the group sizes of the last rebuild, since every position
        // indexes views.
        int count = adapter.getCount();
        int edge = ViewUtils.dpToPx(getContext(), 6);
        int groups = views.size();
        // Example: width 950 gives header 200.
        int header = getWidth() * 20 / 95;
        // Room left after two headers is spread over the gaps between groups and clamped to [edge,
        // header]: height 1400 with 4 groups gives min(200, 1000 / 3) = 200, with 20 groups 1000 /
        // 19 = 52; a negative share falls back to edge.
        int step = groups > 1 ? Math.min(header, Math.max(edge, (getHeight() - 2 * header) / (groups - 1))) : header;
        tops = new int[count];
        int y = 0;
        for (int p = 0; p < count; p++) {
            int span = adapter.getSpan(p);
            tops[p] = y;
            // A group's last card is followed by step, any other card by edge: sizes [2, 1] with
            // edge 12 and step 200 give tops 0, 12, 212.
            y += p == groupStart(span) + views.get(span).size() - 1 ? step : edge;
            View v = frontAt(p);
            // Raised in flat order, so each position draws over all earlier ones, whatever the
            // child order was.
            v.bringToFront();
            // A card shown alone sits at the top, not at its stack offset.
            v.setTranslationY(displayedSpan == -1 ? tops[p] : 0);
            // While flipped, the shown card is hidden too, leaving only backView.
            v.setVisibility(displayedSpan == -1 || (span == displayedSpan && p == currentPosition(span) && !flipped) ? VISIBLE : INVISIBLE);
        }
        // Raised last, so the back side stays above the fronts just restacked.
        if (backView != null)
            backView.bringToFront();
    }

    /**
     * Height of a card that the next card leaves visible; -1 for the last card, -2 when shown alone.
     */
    private int modeOf(int position) {
        // From tops {0, 12, 212}: 12 for position 0, 200 for 1, -1 for 2; before any layout tops
        // is empty and every position gives -1.
        if (displayedSpan != -1)
            return -2;
        return position < tops.length - 1 ? tops[position + 1] - tops[position] : -1;
    }

    /**
     * Lets the adapter decorate each card for the room it has. Views the adapter replaces take
     * the old view's place.
     */
    public void prepareCards(Activity activity) {
        // Views are replaced and moved, so the work runs on the UI thread.
        activity.runOnUiThread(() -> {
            if (adapter == null)
                return;
            for (int p = 0; p < adapter.getCount(); p++) {
                int span = adapter.getSpan(p);
                // && binds before ||: in the stack every card is refreshed, otherwise only the
                // shown group's current card.
                if (displayedSpan == -1 || p == currentPosition(span) && span == displayedSpan)
                    refresh(span, adapter.getItemViewType(p), modeOf(p));
            }
            // Replacement views have no offset or visibility yet; layoutCards sets them and
            // restacks.
            layoutCards();
            // The content swapped into the cards is laid out now, not only on a later frame.
            if (getWidth() > 0) {
                measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
                layout(getLeft(), getTop(), getRight(), getBottom());
            }
        });
    }

    private View refresh(int span, int index, int mode) {
        View old = views.get(span).get(index);
        View v = adapter.getView(span, index, mode, old);
        // A null or identical result keeps the old view; a new one takes the old child index, so
        // the stacking order holds until layoutCards.
        if (v != null && v != old) {
            int i = indexOfChild(old);
            removeView(old);
            addView(v, i);
            views.get(span).set(index, v);
        }
        return views.get(span).get(index);
    }

    private void selectGroup(int span) {
        displayedSpan = span;
        int position = currentPosition(span);
        // Mode -2 decorates the current card for showing alone; layoutCards then hides every other
        // card.
        refresh(span, adapter.getItemId(span), -2);
        layoutCards();
        if (listener != null) {
            // Both callbacks get the same flat position, selected before expanded.
            listener.onCardSelected(position);
            listener.onCardExpanded(position);
        }
    }

    /**
     * Moves the displayed group to its next (forward) or previous card.
     */
    private void moveInGroup(boolean forward) {
        int span = displayedSpan;
        int before = adapter.getItemId(span);
        // A flipped card is turned back first, so the back side never outlives its front.
        if (flipped)
            flipCard(getDisplayingCard());
        // Drag callbacks bracket the move, started with the old flat position and ended with the
        // new one, even when the index stays the same.
        if (listener != null)
            listener.onCardDragStarted(currentPosition(span));
        // Whether a step raises or lowers the index is up to the adapter's removeItem and addItem.
        if (forward)
            adapter.removeItem(span);
        else
            adapter.addItem(span);
        int index = adapter.getItemId(span);
        // When the adapter leaves the index as it was, nothing is redrawn and no change is
        // reported.
        if (index != before) {
            View v = refresh(span, index, -2);
            layoutCards();
            if (listener != null) {
                // Counts back from the group's last card: group start 3, size 4, index 1 give 5.
                int offset = groupStart(span) + views.get(span).size() - 1 - index;
                // The first argument passed here is the span.
                listener.onCardChanged(span, offset);
                listener.onCardOpened(offset, v);
            }
        }
        if (listener != null)
            listener.onCardDragEnded(currentPosition(span));
    }

    public void showCard(int position, int index) {
        int span = adapter.getSpan(position);
        if (span < 0)
            return;
        if (flipped)
            flipCard(getDisplayingCard());
        // Steps one adapter move at a time toward index, at most the group's size times, so a
        // target the adapter never reaches cannot loop forever; from 0 toward 2, removeItem is
        // called until getItemId reaches 2.
        for (int steps = views.get(span).size(); steps > 0 && adapter.getItemId(span) != index; steps--) {
            if (adapter.getItemId(span) < index)
                adapter.removeItem(span);
            else
                adapter.addItem(span);
        }
        // Selects even when the group was already shown, so the card is refreshed and the
        // callbacks fire.
        selectGroup(span);
    }

    /**
     * Returns to the stack of all groups; a flipped card is turned back first.
     */
    public void hideCard(int position) {
        // Turns back through flipCard, which acts only for a position that maps to a card.
        if (flipped)
            flipCard(position);
        displayedSpan = -1;
        // Restores the stack offsets and makes every card visible before they are decorated again.
        layoutCards();
        // Without an Activity as context, the previously shown card keeps the decoration it got
        // for showing alone.
        if (getContext() instanceof Activity)
            prepareCards((Activity) getContext());
        // The host shows the stack again (CardStackFragment: resetDisplay, clearPass).
        if (listener != null)
            listener.onCardSelected(position);
    }

    /**
     * Swaps the displayed card and its back side; the back gets a snapshot of the front.
     */
    public void flipCard(int position) {
        // Nothing happens for a negative position or one whose span is negative.
        View front = position < 0 ? null : frontAt(position);
        if (front == null)
            return;
        if (!flipped) {
            Bitmap thumbnail = null;
            // A zero-size front gets no snapshot, and the adapter receives null.
            if (front.getWidth() > 0 && front.getHeight() > 0) {
                // Quarter size: an 800 by 500 front gives a 200 by 125 bitmap, and scaling the
                // canvas by 0.25 fits the whole front into it.
                thumbnail = Bitmap.createBitmap(front.getWidth() / 4, front.getHeight() / 4, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(thumbnail);
                canvas.scale(0.25f, 0.25f);
                front.draw(canvas);
            }
            int span = adapter.getSpan(position);
            backView = adapter.getBitmapView(span, adapter.getItemViewType(position), thumbnail);
            // If the adapter gives no back side, the card stays unflipped and no callback fires.
            if (backView == null)
                return;
            // Added as the last child, above every front.
            addView(backView);
            flipped = true;
        } else {
            removeView(backView);
            backView = null;
            flipped = false;
        }
        View shown = flipped ? backView : front;
        // Hides the front while flipped, or shows it again afterwards.
        layoutCards();
        // The newly shown side turns from edge-on to flat over 250 ms.
        shown.setRotationY(-90);
        shown.animate().rotationY(0).setDuration(250);
        if (listener != null)
            listener.onCardFlipped(position);
    }

    /**
     * Refreshes the cards. Each card's factory decorates it again only when its pass changed since
     * it was drawn, marking the changed fields, so the named pass is the one that shows its marks.
     */
    public void highlightCard(String passTypeId, String serialNumber) {
        if (adapter != null && getContext() instanceof Activity)
            prepareCards((Activity) getContext());
    }

    /**
     * Flat position of the displayed card, or -1 while the stack of groups is shown.
     */
    public int getDisplayingCard() {
        return displayedSpan == -1 ? -1 : currentPosition(displayedSpan);
    }

    public boolean isCardDisplayed() {
        return displayedSpan != -1;
    }

    public boolean isFlipped() {
        return flipped;
    }

    /**
     * The view shown for the card at the flat position: its back side while it is flipped.
     */
    public View getCardView(int position) {
        if (adapter == null || position < 0)
            return null;
        if (flipped && position == getDisplayingCard())
            return backView;
        return frontAt(position);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event reaches the detector before the children, so taps and flings are seen even
        // when a child consumes them.
        gestures.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the stack of groups is shown, taps choose a group instead of reaching a card.
        return displayedSpan == -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claims every gesture that reaches the layout, so the rest of its events keep arriving
        // here.
        return true;
    }
}
