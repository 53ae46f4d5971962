/*
 * Shows one pass record as a single card in a CardGroupStackLayout and reports only flip changes
 * to the host through SinglePassListener. newInstance stores the record both in a field and in the
 * arguments under "param_pass", and onCreate reads it back from the arguments. onCreateView then
 * builds an adapter holding no more than one card, using the same group and flat-position scheme
 * as a multi-group stack. onCreate must run before onCreateView so that the restored record is in
 * place when the adapter is built.
 */
package app.cardstack;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.ui.base.ToolbarFragment;
import ui.cards.CardStack;
import ui.cards.PassCardFactory;
import eu.norvitix.wallet.R;
import eu.norvitix.wallet.cardstack.CardGroupStackLayout;
import eu.norvitix.wallet.cardstack.StackAdapter;
import eu.norvitix.wallet.pkpass.Pass;
import eu.norvitix.wallet.services.PassRecord;

import java.util.ArrayList;
import java.util.List;

public class SinglePassFragment extends ToolbarFragment {
    /**
     * Null when no record was given; the adapter is then empty.
     */
    private PassRecord pass;

    private SinglePassAdapter adapter = null;
    private CardGroupStackLayout cardStack;

    /**
     * Set in onAttach and cleared in onDetach.
     */
    private SinglePassListener listener;

    public static interface SinglePassListener {
        public void onFlipStateChanged(boolean flipped);
    }

    /**
     * Same flat-position scheme over groups; buildAdapter puts at most one group with one card
     * into it.
     */
    private class SinglePassAdapter implements StackAdapter<CardStack, PassCardFactory> {

        private List<CardStack> groups = new ArrayList<>();
        private Context context = null;
        private ArrayList<DataSetObserver> observers = new ArrayList<>();
        private CardGroupStackLayout.StackState stackState = new CardGroupStackLayout.StackState();

        public SinglePassAdapter(Context ctx) {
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

        public void notifyDataChanged() {
            for (DataSetObserver o : observers) {
                o.onChanged();
            }
        }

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
         * With one card, position 0 gives span 0, since count reaches 0. Position 1 gives -1,
         * because the last group's count of 0 stays below it. An empty adapter also gives -1.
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
         * Span -1 prepends a new group; it is the only form that buildAdapter uses.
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
            // For the single card, span 0 and index 0 with cursor 0 give -1 + 1 - 0 = 0; any other
            // span or index gives -1.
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
            // removeCurrent returns the cards left; removing the only group leaves the adapter
            // with no groups.
            int size = groups.get(span).removeCurrent();
            if (size == 0)
                groups.remove(span);
        }

        /**
         * Advances the group's cursor with next(); no card is removed.
         */
        @Override
        public void removeItem(int span) {
            CardStack group = groups.get(span);
            group.next();
        }

        /**
         * Moves the group's cursor back with previous().
         */
        @Override
        public void addItem(int span) {
            CardStack group = groups.get(span);
            group.previous();
        }

        /**
         * The group's cursor, which getDisplayedPass uses as the card index.
         */
        @Override
        public int getItemId(int span) {
            return groups.get(span).getPosition();
        }

        @Override
        public int getPositionOffset(int span) {
            return groups.get(span).size();
        }

        @Override
        public View getView(int span, int index, int mode, View recycle) {
            PassCardFactory factory = getCard(span, index);
            return factory.getFrontView(mode, recycle);
        }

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
     * Without a pass, the adapter has no groups and getCount is 0.
     */
    private SinglePassAdapter buildAdapter() {
        SinglePassAdapter adapter = new SinglePassAdapter(getActivity());

        if (pass != null)
            adapter.addCard(-1, new PassCardFactory(getActivity(), pass));

        return adapter;
    }


    public SinglePassFragment() {
    }


    /**
     * pass is kept by reference, and in the arguments for a fragment that the system rebuilds.
     */
    public static SinglePassFragment newInstance(PassRecord pass) {
        SinglePassFragment fragment = new SinglePassFragment();
        fragment.pass = pass;
        Bundle b = new Bundle();
        b.putSerializable("param_pass", pass);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public int getMenuId() {
        return 0;
    }

    /**
     * A single pass shows no subtitle.
     */
    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public int getTitle() {
        return R.string.app_name;
    }

    @Override
    public String getFragmentTag() {
        return getClass().getSimpleName();
    }

    // Flip the foreground
    public void flipDisplayingCard(View foregroundView) {
        cardStack.flipCard(cardStack.getDisplayingCard());
    }


    public void highlightCard(String passTypeId, String serialNumber) {
        cardStack.highlightCard(passTypeId, serialNumber);
    }

    /**
     * Back is handled here only to turn a flipped card face up again; in every other case false
     * lets the host handle it.
     */
    @Override
    public boolean allowsBack() {
        if (cardStack != null && cardStack.isCardDisplayed()) {
            if (cardStack.isFlipped()) {
                cardStack.flipCard(cardStack.getDisplayingCard());
            } else {
                return false;
            }
            return true;
        }
        return false;
    }


    /**
     * Expects an adapter built with a pass: getSpan(0) is then group 0, and that group's cursor
     * picks the card.
     */
    public Pass getDisplayedPass() {
        int span = this.adapter.getSpan(0);
        int index = this.adapter.getItemId(span);
        return this.adapter.getCard(span, index).getPasses().getCurrentPass();
    }

    /**
     * The hosting context has to implement the listener interface, which is used to
     * talk back to it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SinglePassListener)
            this.listener = (SinglePassListener)context;
        else
            throw new RuntimeException(context.toString()
                    + " must implement Listener");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        this.cardStack = (CardGroupStackLayout) view.findViewById(R.id.multi_card_menu);

        this.cardStack.setOnDisplayOrHideListener(new CardGroupStackLayout.OnDisplayOrHideListener() {
            @Override
            public void onCardChanged(int position, int index) {
            }

            @Override
            public void onCardSelected(int position) {
            }

            // Cards are prepared with the activity once the layout has finished.
            @Override
            public void onLayoutFinished() {
                cardStack.prepareCards(getActivity());
            }

            @Override
            public void onCardExpanded(int position) {
            }

            // Resets the barcode zoom on the card view before telling the host the new flip state.
            @Override
            public void onCardFlipped(int position) {
                View v = cardStack.getCardView(position);
                if (v != null) {
                    LinearLayout barcodeLayout = (LinearLayout) v.findViewById(R.id.barcodeLayout);
                    CardDecorateHelper.resetBarcodeZoom(getActivity(), barcodeLayout);
                }
                if (SinglePassFragment.this.listener != null) {
                    listener.onFlipStateChanged(cardStack.isFlipped());
                }
            }

            @Override
            public void onCardOpened(int position, View v) {
            }

            @Override
            public void onCardDragStarted(int position) {
            }

            @Override
            public void onCardDragEnded(int position) {
            }
        });

        // Built after onCreate has restored pass from the arguments.
        this.adapter = buildAdapter();
        this.cardStack.setCardGroupFrameLayoutAdapter(this.adapter);

        return view;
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

    /**
     * Restores the record from the arguments, so a fragment rebuilt through the empty constructor
     * gets its pass back before onCreateView runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            pass = (PassRecord) getArguments().getSerializable("param_pass");
    }
}
