/*
 * Shows a list of pass records as groups of stacked cards in a CardGroupStackLayout, and passes
 * the layout's open, select, expand and flip events to the host activity through
 * CardStackListener. buildAdapter filters the records by pass type or folder and buckets them by
 * type, grouping id and style into CardStack groups. The inner adapter maps the layout's flat card
 * positions to a group (span) and an index within that group. showPassGroup and showFilteredCards
 * rebuild the adapter and post a delayed hand-off to the layout. onCreateView must have run first,
 * because those methods use the views it looks up.
 */
package app.cardstack;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.ui.base.ToolbarFragment;
import ui.cards.CardStack;
import ui.cards.PassCardFactory;
import eu.norvitix.wallet.App;
import eu.norvitix.wallet.R;
import eu.norvitix.wallet.cardstack.CardGroupStackLayout;
import eu.norvitix.wallet.cardstack.StackAdapter;
import eu.norvitix.wallet.pkpass.Pass;
import eu.norvitix.wallet.services.PassRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CardStackFragment extends ToolbarFragment {
    /**
     * Set by reference in the factory methods; every adapter rebuild reads from this list.
     */
    private ArrayList<PassRecord> passes = new ArrayList<>();
    /**
     * Folder to show; 0 means no folder restriction, and the subtitle then shows the all-cards
     * label.
     */
    private long groupId = 0;
    private String groupName = "";

    private FrameLayout progressBar;

    /**
     * Null until onCreateView builds it; showPassGroup and showFilteredCards replace it with a new
     * adapter.
     */
    private CardStackAdapter adapter = null;
    private LinearLayout noCardView;
    private CardGroupStackLayout cardStack;

    /**
     * Flat position, across all groups, of the card the layout last selected; getDisplayedPass
     * reads it.
     */
    private int displayedIndex;

    private String filterId = null;    // This is used to filter for a certain pass type to display

    private CardStackListener listener;

    /**
     * Implemented by the host activity; onAttach rejects any other context.
     */
    public static interface CardStackListener {
        public void setSingleCard(boolean singleCard);
        public void onFlipStateChanged(boolean flipped);
        public void resetDisplay();
        public void clearDisplay();
        public void showPassDetail(String passTypeId, String serialNumber);
        public void hideDetail();
        public void showPass(String passTypeId, String serialNumber);
        public void clearPass();
        public void setSwipeEnabled(boolean enabled);
    }

    /**
     * Keeps the groups in display order. A flat position counts cards group by group, so with
     * group sizes [2, 3] positions 0-1 fall in group 0 and 2-4 in group 1.
     */
    private class CardStackAdapter implements StackAdapter<CardStack, PassCardFactory> {

        private List<CardStack> groups = new ArrayList<>();
        private Context context = null;
        private ArrayList<DataSetObserver> observers = new ArrayList<>();
        /**
         * State object handed to the layout; addCard records each added card in it.
         */
        private CardGroupStackLayout.StackState stackState = new CardGroupStackLayout.StackState();

        public CardStackAdapter(Context ctx) {
            context = ctx;
        }

        @Override
        public CardGroupStackLayout.StackState getStackLayout() {
            return stackState;
        }

        public boolean isEmpty() {
            return groups.isEmpty();
        }


        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            observers.add(observer);
        }

        /**
         * Run after every addCard so that registered observers see the change.
         */
        public void notifyDataChanged() {
            for (DataSetObserver o : observers) {
                o.onChanged();
            }
        }

        /**
         * Counts groups, not cards; the fragment also uses this as its card count.
         */
        @Override
        public int getViewTypeCount() {
            return groups.size();
        }

        @Override
        public int getCount() {
            int count = 0;
            for (CardStack group : groups) {
                count += group.size();
            }

            return count;
        }


        /**
         * Walks the groups and keeps count as the last flat position reached, starting from -1,
         * until count covers position. With sizes [2, 3] and position 3, group 0 gives count 1,
         * which is still below 3, and group 1 gives 4, so the result is span 1. Position 5 stops
         * at the last group with count 4 and returns -1, as does an empty adapter.
         */
        @Override
        public int getSpan(int position) {
            int span = -1;
            int count = -1;

            if (isEmpty())
                return span;

            do {
                span++;
                count += groups.get(span).size();
            } while (count < position && span < (getViewTypeCount() - 1));

            if (count < position)
                span = -1;

            return span;
        }


        /**
         * Turns the flat position into an index inside its group by subtracting the sizes of the
         * earlier groups. For example, position 3 with sizes [2, 3] becomes index 1 of group 1,
         * which is then passed to that group's indexAt.
         */
        @Override
        public int getItemViewType(int position) {
            int span = getSpan(position);

            if (span == -1)
                return -1;

            for (int i=0; i<span; i++) {
                position -= groups.get(i).size();
            }

            return groups.get(span).indexAt(position);
        }

        /**
         * Span -1 inserts a new group at the front, which moves every existing group one index up;
         * buildAdapter relies on this when it computes spans.
         */
        public void addCard(int span, PassCardFactory factory) {
            if (span == -1)
                groups.add(0, new CardStack(factory));
            else
                groups.get(span).addCard(factory);

            stackState.addItems(1, span);
            notifyDataChanged();
        }

        // Return offset of current selected element from first element in layout.
        @Override
        public int computeOffset(int span, int index) {
            // The loop adds the sizes of groups 0 to span onto -1, which gives the flat position
            // of that group's last card; the group's current position then pulls it back. With
            // sizes [2, 3], span 1 and current 2, index 0 gives 4 - 2 = 2 and index 2 gives 4 - 0
            // = 4. An out-of-range span or index returns -1.
            int position = -1;

            if (span < 0 || span >= getViewTypeCount()) {
                return position;
            }

            CardStack group = groups.get(span);
            if (index < 0 || index >= group.size()) {
                return position;
            }

            // Compute offset of the group up to this group
            for (int j=0; j<=span; j++) {
                position+=getPositionOffset(j);
            }

            // Subtract remaining offset with respect to current position
            int current = group.getPosition();
            if (index <= current)
                position -= (current - index);
            else
                position -= index;

            return position;
        }


        // Removes the current card of the group and drops the group once it is empty.
        @Override
        public void setCurrentPosition(int span) {
            // removeCurrent returns the number of cards left. Removing an emptied group shifts
            // every later group one span down and lowers getViewTypeCount.
            int size = groups.get(span).removeCurrent();
            if (size == 0)
                groups.remove(span);
        }

        /**
         * Only advances the group's current card with next(); the group keeps all of its cards.
         */
        @Override
        public void removeItem(int span) {
            CardStack group = groups.get(span);
            group.next();
        }

        /**
         * Steps the group's current card back with previous(); no card is added.
         */
        @Override
        public void addItem(int span) {
            CardStack group = groups.get(span);
            group.previous();
        }

        /**
         * The group's cursor; getDisplayedPass and onLayoutFinished use it as the index of the
         * card to read.
         */
        @Override
        public int getItemId(int span) {
            return groups.get(span).getPosition();
        }

        @Override
        public int getPositionOffset(int span) {
            return groups.get(span).size();
        }

        /**
         * Front face of the card in the given mode, with recycle passed on to the factory.
         */
        @Override
        public View getView(int span, int index, int mode, View recycle) {
            PassCardFactory factory = getCard(span, index);
            return factory.getFrontView(mode, recycle);
        }

        /**
         * Back face of the card, built from the supplied bitmap.
         */
        @Override
        public View getBitmapView(int span, int index, Bitmap image) {
            PassCardFactory factory = getCard(span, index);
            return factory.getBackView(image);
        }

        public PassCardFactory getCard(int span, int index) {
            return groups.get(span).getCard(index);
        }

        public CardStack getGroup(int span) {
            return groups.get(span);
        }
    }

    /**
     * When validOnly is true, voided and expired passes are left out. Otherwise every pass matching the
     * folder or filter is kept.
     */
    private CardStackAdapter buildAdapter(boolean validOnly) {
        CardStackAdapter adapter = new CardStackAdapter(getActivity());
        int count = 0;
        // Maps each type_grouping_style key to the order in which its group was created; count is
        // the number of groups so far.
        HashMap<String, Integer> map = new HashMap<String, Integer>();

        for (PassRecord record : passes) {
            // Skip voided or expired passes when requested
            if (validOnly && (record.getCurrentPass().isVoided() || record.getCurrentPass().expired()))
                continue;

            long groupingId = record.getPassFolder();
            String passTypeId = record.getPassTypeId();

            // With a filter only passes of that type are shown, otherwise only those of the current folder
            if (filterId != null || groupId != 0)
            {
                // A filter takes precedence over the folder: with filterId set, the folder is
                // ignored, and with neither set, every record passes.
                if (filterId != null ? !filterId.equals(passTypeId) : groupingId != groupId)
                    continue;
            }

            // Records that share pass type, grouping id and style end up in one stack.
            String key = record.getPassTypeId() + "_" +
                    record.getGroupingId() + "_" +
                    record.getPassStyle().toString();

            // New groups go in at index 0, so the group created k-th sits at index count - k - 1.
            // For keys A, B, A: A gets order 0 and groups [A]; B gets order 1 and groups [B, A];
            // then A again goes to span 2 - 0 - 1 = 1.
            Integer span = map.get(key);
            if (span == null) {
                adapter.addCard(-1, new PassCardFactory(getActivity(), record));
                map.put(key, count);
                ++count;
            } else {
                adapter.addCard(count - span - 1, new PassCardFactory(getActivity(), record));
            }

        } // end for

        // count is the number of groups here, so one group holding several passes still reports a
        // single card.
        if (listener != null)
            listener.setSingleCard(count == 1);

        return adapter;
    }


    public CardStackFragment() {
    }


    private void setNoCardVisible(boolean visible) {
        noCardView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * Values are kept only in fields, not in the arguments bundle, and passes is the caller's own
     * list.
     */
    public static CardStackFragment newInstance(ArrayList<PassRecord> passes, long groupId, String groupName) {
        CardStackFragment fragment = new CardStackFragment();
        fragment.passes = passes;
        fragment.groupId = groupId;
        fragment.groupName = groupName;
        return fragment;
    }
    public static CardStackFragment newInstanceFiltered(ArrayList<PassRecord> passes, long groupId, String groupName, String filterId) {
        CardStackFragment fragment = new CardStackFragment();
        fragment.passes = passes;
        fragment.groupId = groupId;
        fragment.groupName = groupName;
        fragment.filterId = filterId;
        return fragment;
    }

    @Override
    public int getMenuId() {
        return 0;
    }

    /**
     * Folder 0 shows the all-cards string; any other folder shows its name, or an empty string
     * when the name is null.
     */
    @Override
    public String getSubtitle() {
        String subtitle;
        if (groupId == 0)
         subtitle = App.getContext().getString(R.string.passFolder_AllCards);
        else
         subtitle = groupName != null ? groupName : "";
        return subtitle;
    }

    @Override
    public int getTitle() {
        return R.string.app_name;
    }

    @Override
    public String getFragmentTag() {
        return getClass().getSimpleName();
    }

    private void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }


    // Flip the foreground
    public void flipDisplayingCard(View foregroundView) {
        cardStack.flipCard(cardStack.getDisplayingCard());
    }


    /**
     * Number of groups, not of passes.
     */
    public int getCardCount() {
        return this.adapter.getViewTypeCount();
    }

    public void highlightCard(String passTypeId, String serialNumber) {
        cardStack.highlightCard(passTypeId, serialNumber);
    }

    /**
     * Returns true when the back press was handled here: either a flipped card is turned back, or
     * the shown card is hidden when there is more than one group. With one group, or with no card
     * displayed, it returns false so the host handles back.
     */
    @Override
    public boolean allowsBack() {
        if (cardStack != null && cardStack.isCardDisplayed()) {
            if (cardStack.isFlipped()) {
                cardStack.flipCard(cardStack.getDisplayingCard());
            }
            else {
                if (adapter.getViewTypeCount() <= 1)
                    return false;

                cardStack.hideCard(cardStack.getDisplayingCard());
            }

            return true;
        }
        return false;
    }

    /**
     * Clears any type filter and rebuilds from all passes of the folder, voided and expired ones
     * included, then shows either the empty view or the progress bar.
     */
    public void showPassGroup(long cardPassGroupId, String cardPassGroupName) {
        filterId = null;
        groupId = cardPassGroupId;
        groupName	= cardPassGroupName;
        adapter = buildAllAdapter();
        setNoCardVisible(adapter.getCount() == 0);
        setProgressVisible(adapter.getCount() != 0);
        // The posted task reads the adapter field when it runs, which is after 500 ms when there
        // are cards and at once otherwise, and then hides the progress bar.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            reloadCards();
        }, adapter.getCount() != 0 ? 500 : 0);
        this.displayedIndex = 0;
    }

    /**
     * Scans every card: s is the flat position across groups and j is the index inside the group.
     * A match at index 1 of group 1 with sizes [2, 3] gives flat position 3 and index 1. A later
     * match overwrites an earlier one, and with no match nothing is shown.
     */
    public void selectCard(String passTypeId, String serialNumber) {
        if (adapter == null)
            return;

        int group = -1;
        int position = -1;
        int s = 0;

        for (int i = 0; i < getCardCount(); ++i) {

            CardStack cards = adapter.getGroup(i);
            for (int j = 0; j < cards.size(); ++j, ++s) {

                PassRecord cardPassRecord = adapter.getCard(i, j).getPasses();
                String compareId = cardPassRecord.getPassTypeId();
                String compareSerial = cardPassRecord.getSerialNumber();
                if (compareId.equals(passTypeId) && compareSerial.equals(serialNumber)) {
                    group = s;
                    position = j;
                }
            } // end inner for
        } // end outer for

        if (group > -1)
            cardStack.showCard(group, position);

    }

    /**
     * singleCard is passed on as validOnly, so true drops voided and expired passes. groupId stays
     * set, but buildAdapter ignores it while filterId is set.
     */
    public void showFilteredCards(String pGroupFilter, boolean singleCard) {
        filterId = pGroupFilter;
        adapter = buildAdapter(singleCard);

        setNoCardVisible(adapter.getCount() == 0);
        setProgressVisible(adapter.getCount() != 0);

        // new Handler() binds to the calling thread's Looper, so the reload runs on the thread
        // that called this method.
        new Handler().postDelayed(this::reloadCardsDelayed, adapter.getCount() != 0 ? 500 : 0);

        this.displayedIndex = 0;
    }


    // This method basically refreshes the layout and the stack view display.
    private void reloadCards() {
        cardStack.setCardGroupFrameLayoutAdapter(this.adapter);
        setProgressVisible(false);
    }

    /**
     * Posted by showFilteredCards; it installs whatever adapter the field holds when it runs.
     */
    private void reloadCardsDelayed() {
        cardStack.setCardGroupFrameLayoutAdapter(this.adapter);
        setProgressVisible(false);
    }


    /**
     * displayedIndex is mapped to its group, but the card is picked by that group's current
     * position rather than by the index inside the group. With sizes [2, 3] and displayedIndex 3,
     * it reads group 1 at its cursor. Returns null when there is no adapter or the index is past
     * the last card.
     */
    public Pass getDisplayedPass() {
        if (this.adapter == null)
            return null;

        CardStackAdapter stackAdapter = this.adapter;
        int span = stackAdapter.getSpan(this.displayedIndex);
        if ( span > -1 ) {
            int index = stackAdapter.getItemId(span);
            PassCardFactory factory = stackAdapter.getCard(span, index);

            return factory.getPasses().getCurrentPass();
        }

        return null;
    }

    /**
     * The hosting context has to implement the listener interface, which is used to
     * talk back to it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CardStackListener)
            this.listener = (CardStackListener)context;
        else
            throw new RuntimeException(context.toString()
                    + " must implement Listener");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        this.noCardView = (LinearLayout) view.findViewById(R.id.no_card_in_category);
        this.progressBar = (FrameLayout) view.findViewById(R.id.card_stack_progress_bar);

        this.cardStack = (CardGroupStackLayout) view.findViewById(R.id.multi_card_menu);

        this.cardStack.setOnDisplayOrHideListener(new CardGroupStackLayout.OnDisplayOrHideListener() {
            @Override
            public void onCardChanged(int position, int index) {
                // The layout's index is flat. It is first turned into an index within its group
                // and then mirrored as size - 1 - index, so in a group of 3 the group's first flat
                // slot reads card 2.
                int span = adapter.getSpan(index);
                for (int j=0; j<span; j++) {
                    index -= adapter.getGroup(j).size();
                }
                int k = adapter.getGroup(span).size() - 1 - index;
                PassCardFactory factory = adapter.getCard(span, k);
                if (factory != null) {
                    Pass p = factory.getPasses().getCurrentPass();
                    if (p != null) {
                        listener.showPass(p.getPassTypeIdentifier(), p.getSerialNumber());
                    }
                }
            }

            @Override
            public void onCardSelected(int position) {
                // Stored first because getDisplayedPass reads it below.
                displayedIndex = position;
                if (listener != null)
                {
                    listener.resetDisplay();
                    listener.clearPass();
                    Pass currentPass = getDisplayedPass();
                    listener.showPass(currentPass.getPassTypeIdentifier(), currentPass.getSerialNumber());
                }
            }

            @Override
            public void onLayoutFinished() {
                cardStack.prepareCards(getActivity());
                // With exactly one group, the host is shown that group's current card as soon as
                // layout finishes, without any selection.
                if (getCardCount() == 1) {
                    listener.clearPass();
                    int index = adapter.getGroup(0).getPosition();
                    PassCardFactory factory = adapter.getCard(0, index);
                    if (factory != null) {
                        Pass p = factory.getPasses().getCurrentPass();
                        if (p != null) {
                            listener.showPass(p.getPassTypeIdentifier(), p.getSerialNumber());
                        }
                    }
                }
            }

            @Override
            public void onCardExpanded(int position) {
                // Expanding puts the host into detail mode: detail and display are cleared,
                // swiping is turned off, and then the detail of the displayed pass is shown.
                if (listener != null) {
                    listener.hideDetail();
                    listener.clearDisplay();
                    listener.setSwipeEnabled(false);
                    Pass currentPass = getDisplayedPass();
                    listener.showPassDetail(currentPass.getPassTypeIdentifier(), currentPass.getSerialNumber());
                }
                // Barcode zoom and markers on the expanded card are reset whenever the layout has
                // a view for it.
                View v = cardStack.getCardView(position);
                if (v != null) {
                    LinearLayout barcodeLayout = (LinearLayout) v.findViewById(R.id.barcodeLayout);
                    CardDecorateHelper.resetBarcodeZoom(getActivity(), barcodeLayout);
                    CardDecorateHelper.clearMarkers((ViewGroup) v);
                }
            }

            @Override
            public void onCardFlipped(int position) {
                View v = cardStack.getCardView(position);
                if (v != null) {
                    LinearLayout barcodeLayout = (LinearLayout) v.findViewById(R.id.barcodeLayout);
                    CardDecorateHelper.resetBarcodeZoom(getActivity(), barcodeLayout);
                }
                if (CardStackFragment.this.listener != null) {
                    // The host learns the new flip state after the barcode zoom has been reset.
                    listener.onFlipStateChanged(cardStack.isFlipped());
                    if (adapter.getViewTypeCount() == 1 && cardStack.isFlipped()) {
                        getDisplayedPass();
                    }
                }
            }

            @Override
            public void onCardOpened(int position, View v) {
                LinearLayout barcodeLayout = (LinearLayout) v.findViewById(R.id.barcodeLayout);
                CardDecorateHelper.resetBarcodeZoom(getActivity(), barcodeLayout);
                CardDecorateHelper.clearMarkers((ViewGroup) v);
                // Uses the same flat-to-mirrored index mapping as onCardChanged, this time on
                // position.
                int span = adapter.getSpan(position);
                for (int j=0; j<span; j++) {
                    position -= adapter.getGroup(j).size();
                }
                int index = adapter.getGroup(span).size() - 1 - position;
                PassCardFactory factory = adapter.getCard(span, index);
                if (factory != null) {
                    Pass p = factory.getPasses().getCurrentPass();
                    if (p != null) {
                        listener.showPassDetail(p.getPassTypeIdentifier(), p.getSerialNumber());
                    }
                }
            }

            @Override
            public void onCardDragStarted(int position) {
            }

            @Override
            public void onCardDragEnded(int position) {
            }
        });

        // The first adapter includes voided and expired passes and is set on the layout at once,
        // without the progress bar or a delay.
        this.adapter = buildAllAdapter();
        this.cardStack.setCardGroupFrameLayoutAdapter(this.adapter);
        setNoCardVisible(adapter.getCount() == 0);

        return view;
    }

    private CardStackAdapter buildAllAdapter() {
        return buildAdapter(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_card_stack;
    }

    /**
     * Drops the reference to the listener that onAttach set; a view rebuilt from the back stack
     * keeps it.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
