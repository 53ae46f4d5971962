/*
 * Binds a card-settings screen's views to a ProgramInfo view model in both directions and forwards
 * four button clicks to one shared click listener. Setting the view model or the listener, through
 * G or the setters, records a bit in dirtyFlags under the instance lock. k then takes and clears
 * those bits in one step and pushes view-model values into the views. On the first pass after v(),
 * k also attaches the text watchers and click listeners. The watchers carry edits in three text
 * fields back into the view model, and handleClick looks up the current listener only when a click
 * arrives.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.g_2;

import app.digitization.ui.DigitizationBindingsKt;
import app.digitization.ui.ViewBindingAdapters;
import callback.ClickHandler;
import eu.norvitix.wallet.R;
import pass.ProgramInfo;
import textbinding.TextBindingAdapters;

/**
 * Also the target of the ClickHandler objects built in the constructor; each is created with an id
 * from 1 to 4 that handleClick switches on.
 */
public class CardSettingsBinding extends AbstractWalletFormBinding implements ClickHandler.Listener {

    private static final ViewDataBinding.i_2 sIncludes = null;
    /**
     * Maps four layout ids to slots 17 to 20 of the bindings array; the private constructor hands
     * those slots to the superclass.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.cardLayout, 17);
        sViewsWithIds.put(R.id.barcodeValueInputLayout, 18);
        sViewsWithIds.put(R.id.noteInputLayout, 19);
        sViewsWithIds.put(R.id.changeColorSchemeButton, 20);
    }

    // views
    private final LinearLayout headerLayout;
    private final LinearLayout detailsLayout;
    private final LinearLayout colorLayout;
    private final LinearLayout borderLayout;
    private final TextView nameView;
    /**
     * Receives the view model's icon resource in k, separate from iconView, which is bound from an
     * image URL.
     */
    private final ImageView iconView2;
    // click listeners
    private final android.view.View.OnClickListener colorClickListener;
    private final android.view.View.OnClickListener backClickListener;
    private final android.view.View.OnClickListener deleteClickListener;
    private final android.view.View.OnClickListener shareClickListener;
    // inverse bindings
    private g_2 barcodeWatcher = new g_2() {
        // Reads emailInput's current text and, when a view model is set, stores it as the barcode;
        // k writes the barcode back into the same field, so the two form a two-way link.
        @Override
        public void a() {
            String callbackArg_0 = TextBindingAdapters.getTextString(emailInput);
            // localize variables for thread safety
            ProgramInfo viewModel = CardSettingsBinding.this.viewModel;
            boolean viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setBarcode(callbackArg_0);
            }
        }
    };
    private g_2 noteWatcher = new g_2() {
        // Pairs nameInput with the view model's name: typed text goes to setName, and k fills the
        // field from getName.
        @Override
        public void a() {
            String callbackArg_0 = TextBindingAdapters.getTextString(nameInput);
            // localize variables for thread safety
            ProgramInfo viewModel = CardSettingsBinding.this.viewModel;
            boolean viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setName(callbackArg_0);
            }
        }
    };
    private g_2 titleWatcher = new g_2() {
        // Pairs codeInput with the view model's note in the same way; without a view model the
        // edit is dropped and nothing is stored.
        @Override
        public void a() {
            String callbackArg_0 = TextBindingAdapters.getTextString(codeInput);
            // localize variables for thread safety
            ProgramInfo viewModel = CardSettingsBinding.this.viewModel;
            boolean viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setNote(callbackArg_0);
            }
        }
    };
    // dirty flags
    private long dirtyFlags = -1;

    public CardSettingsBinding(androidx.databinding.e_2 bindingComponent, View root) {
        // Collects the layout's views into an array of 21 slots, indices 0 to 20, which the
        // private constructor casts to their widget types.
        this(bindingComponent, root, ViewDataBinding.y(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }

    private CardSettingsBinding(androidx.databinding.e_2 bindingComponent, View root, Object[] bindings) {
        // The cast types must match the views found at each index, otherwise construction fails
        // with a ClassCastException.
        super(bindingComponent, root, 0
                , (com.google.android.material.textfield.TextInputEditText) bindings[7]
                , (com.google.android.material.textfield.TextInputLayout) bindings[18]
                , (androidx.cardview.widget.CardView) bindings[17]
                , (com.google.android.material.textfield.TextInputEditText) bindings[6]
                , (com.google.android.material.textfield.TextInputLayout) bindings[5]
                , (android.widget.LinearLayout) bindings[8]
                , (android.widget.Button) bindings[10]
                , (android.widget.LinearLayout) bindings[12]
                , (android.widget.Button) bindings[20]
                , (android.widget.TextView) bindings[16]
                , (android.widget.TextView) bindings[14]
                , (com.google.android.material.textfield.TextInputEditText) bindings[11]
                , (com.google.android.material.textfield.TextInputLayout) bindings[19]
                , (android.widget.ImageView) bindings[3]
                , (android.widget.TextView) bindings[15]
                );
        // Resets the tag of every bound view, inherited or local, to null once it has been taken
        // from the array.
        this.emailInput.setTag(null);
        this.nameInput.setTag(null);
        this.nameLayout.setTag(null);
        this.buttonContainer.setTag(null);
        this.submitButton.setTag(null);
        this.secondaryContainer.setTag(null);
        this.titleView.setTag(null);
        this.messageView.setTag(null);
        this.headerLayout = (android.widget.LinearLayout) bindings[0];
        this.headerLayout.setTag(null);
        this.detailsLayout = (android.widget.LinearLayout) bindings[1];
        this.detailsLayout.setTag(null);
        this.colorLayout = (android.widget.LinearLayout) bindings[13];
        this.colorLayout.setTag(null);
        this.borderLayout = (android.widget.LinearLayout) bindings[2];
        this.borderLayout.setTag(null);
        this.nameView = (android.widget.TextView) bindings[4];
        this.nameView.setTag(null);
        this.iconView2 = (android.widget.ImageView) bindings[9];
        this.iconView2.setTag(null);
        this.codeInput.setTag(null);
        this.iconView.setTag(null);
        this.footerView.setTag(null);
        F(root);
        // Listeners
        this.colorClickListener = new ClickHandler(this, 2);
        // Ids 1 to 4 are the cases of handleClick; k attaches back, color, share and delete to
        // buttonContainer, submitButton, secondaryContainer and titleView.
        this.backClickListener = new ClickHandler(this, 1);
        this.deleteClickListener = new ClickHandler(this, 4);
        this.shareClickListener = new ClickHandler(this, 3);
        // Runs after the listener fields are assigned and replaces the initial dirtyFlags value of
        // -1 with only 0x4, the bit k uses to attach listeners and watchers.
        v();
    }

    @Override
    public boolean G(int variableId, Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
            setViewModel((ProgramInfo) variable);
        }
        else if (10 == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Bit 0x1 makes the next k pass reread every view-model value; the field is written before the
     * lock, while the flag update itself is locked so it cannot be lost against k clearing the
     * flags.
     */
    public void setViewModel(ProgramInfo viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        d(1);
        super.B();
    }

    /**
     * Bit 0x2 has no branch in k, because no view is bound to the listener: handleClick reads this
     * field at click time, so a new listener takes effect on the next click without rebinding.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        d(10);
        super.B();
    }

    @Override
    public final void handleClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                android.view.View.OnClickListener clickListener = CardSettingsBinding.this.clickListener;
                boolean clickListenerJavaLangObjectNull = (clickListener) != (null);
                if (clickListenerJavaLangObjectNull) {
                    clickListener.onClick(callbackArg_0);
                }
                break;
            }
            case 2: {
                android.view.View.OnClickListener clickListener = CardSettingsBinding.this.clickListener;
                boolean clickListenerJavaLangObjectNull = (clickListener) != (null);
                if (clickListenerJavaLangObjectNull) {
                    clickListener.onClick(callbackArg_0);
                }
                break;
            }
            case 3: {
                android.view.View.OnClickListener clickListener = CardSettingsBinding.this.clickListener;
                boolean clickListenerJavaLangObjectNull = (clickListener) != (null);
                if (clickListenerJavaLangObjectNull) {
                    clickListener.onClick(callbackArg_0);
                }
                break;
            }
            case 4: {
                android.view.View.OnClickListener clickListener = CardSettingsBinding.this.clickListener;
                boolean clickListenerJavaLangObjectNull = (clickListener) != (null);
                if (clickListenerJavaLangObjectNull) {
                    clickListener.onClick(callbackArg_0);
                }
                break;
            }
        }
    }

    @Override
    protected void k() {
        // Takes a snapshot of the flags and clears them inside one lock, so a setter that runs
        // during this pass sets its bit again for the next pass instead of having it wiped.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // The defaults below are what gets bound when the view model is null: programId 0, icon 0
        // and null strings.
        ProgramInfo viewModel = this.viewModel;
        long viewModelProgramId = 0;
        java.lang.String viewModelCardColor = null;
        java.lang.String viewModelBarcode = null;
        int viewModelIconRes = 0;
        java.lang.String viewModelNote = null;
        java.lang.String viewModelFooter = null;
        java.lang.String viewModelMessage = null;
        java.lang.String viewModelImageUrl = null;
        java.lang.String viewModelName = null;
        boolean viewModelProgramIdProgramId0 = false;
        int viewModelIsNewViewVISIBLEViewGONE = 0;
        int viewModelProgramIdProgramId0ViewVISIBLEViewGONE = 0;

        // Only bits 0x1 and 0x4 matter here, so view-model values are read after setViewModel or
        // after v(), not after setClickListener.
        if ((dirtyFlags & 0x5L) != 0) {

            // read viewModel != null
            boolean viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelProgramId = viewModel.getProgramId();
                viewModelCardColor = viewModel.getCardColor();
                viewModelBarcode = viewModel.getBarcode();
                viewModelIconRes = viewModel.getIconRes();
                viewModelNote = viewModel.getNote();
                viewModelFooter = viewModel.getFooter();
                viewModelMessage = viewModel.getMessage();
                viewModelImageUrl = viewModel.getImageUrl();
                viewModelName = viewModel.getName();
            }

            // read viewModel.getProgramId() == 0
            boolean viewModelIsNew = viewModelProgramId == 0;
            // read viewModel.getProgramId() > 0
            viewModelProgramIdProgramId0 = viewModelProgramId > 0;

            if((dirtyFlags & 0x5L) != 0) {
                if(viewModelIsNew) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(viewModelProgramIdProgramId0) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x80L;
                }
            }

            // read viewModel.getProgramId() == 0 ? View.VISIBLE : View.GONE
            viewModelIsNewViewVISIBLEViewGONE = viewModelIsNew ? View.VISIBLE : View.GONE;
            // read viewModel.getProgramId() > 0 ? View.VISIBLE : View.GONE
            viewModelProgramIdProgramId0ViewVISIBLEViewGONE = viewModelProgramIdProgramId0 ? View.VISIBLE : View.GONE;
        }
        // read viewModel.getProgramId() > 0 ? viewModel.getCardColor() : "#00000000"
        java.lang.String viewModelProgramIdProgramId0ViewModelCardColor = ((dirtyFlags & 0x5L) != 0)
                ? (viewModelProgramIdProgramId0 ? viewModelCardColor : "#00000000")
                : null;
        // For example, programId 0 shows nameLayout and secondaryContainer, hides detailsLayout
        // and gives borderLayout "#00000000". programId 7 reverses the visibilities and gives
        // borderLayout the card color. A negative id hides all three and also uses "#00000000".
        // colorLayout gets the raw card color in every case.
        if ((dirtyFlags & 0x5L) != 0) {
            TextBindingAdapters.setText(this.emailInput, viewModelBarcode);
            TextBindingAdapters.setText(this.nameInput, viewModelName);
            this.nameLayout.setVisibility(viewModelIsNewViewVISIBLEViewGONE);
            this.secondaryContainer.setVisibility(viewModelIsNewViewVISIBLEViewGONE);
            ViewBindingAdapters.bindText(this.messageView, viewModelMessage);
            this.detailsLayout.setVisibility(viewModelProgramIdProgramId0ViewVISIBLEViewGONE);
            ViewBindingAdapters.bindBackgroundColor(this.colorLayout, viewModelCardColor);
            ViewBindingAdapters.bindBackgroundColor(this.borderLayout, viewModelProgramIdProgramId0ViewModelCardColor);
            TextBindingAdapters.setText(this.nameView, viewModelName);
            DigitizationBindingsKt.bindIcon(this.iconView2, viewModelIconRes);
            TextBindingAdapters.setText(this.codeInput, viewModelNote);
            ViewBindingAdapters.bindImage(this.iconView, viewModelImageUrl, viewModelProgramId);
            ViewBindingAdapters.bindText(this.footerView, viewModelFooter);
        }
        // Runs only when 0x4 is set, which among this class's methods only v() sets, so watchers
        // and click listeners are attached once rather than on every view-model change.
        if ((dirtyFlags & 0x4L) != 0) {
            TextBindingAdapters.setTextWatcher(this.emailInput, null, null, null, this.barcodeWatcher);
            TextBindingAdapters.setTextWatcher(this.nameInput, null, null, null, this.noteWatcher);
            this.buttonContainer.setOnClickListener(this.backClickListener);
            this.submitButton.setOnClickListener(this.colorClickListener);
            this.secondaryContainer.setOnClickListener(this.shareClickListener);
            this.titleView.setOnClickListener(this.deleteClickListener);
            TextBindingAdapters.setTextWatcher(this.codeInput, null, null, null, this.titleWatcher);
        }
    }

    @Override
    public boolean u() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void v() {
        synchronized (this) {
            dirtyFlags = 0x4L;
        }
        B();
    }
}
