/*
 * Binds a card-editing layout to a ProgramInfo view model and sends every click to one shared
 * View.OnClickListener. The constructor resolves the views from the root through mapBindings, then
 * calls invalidateAll, so the first executeBindings pass writes every view-model value and
 * installs the listeners and text watchers. Each setter marks a bit in dirtyFlags under the object
 * lock and requests a rebind. executeBindings takes and clears those bits, reads the model once,
 * and updates the views when the model or all bit is set. Edits in three text fields flow back
 * into the model through the InverseBindingListener fields.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.databinding.adapters.TextViewBindingAdapter;
import app.digitization.ui.DigitizationBindingsKt;
import app.digitization.ui.ViewBindingAdapters;
import app.digitization.ui.generated.callback.ClickHandler;
import pass.ProgramInfo;

public class CardDetailBinding extends EditCardBindingBase implements ClickHandler.Listener {
  /**
   * Passed to mapBindings as null, so no included sub-layouts get their own bindings.
   */
  private static final ViewDataBinding.IncludedLayouts includedLayouts;

  /**
   * Lets mapBindings find three views by resource id and place them at slots 18, 19 and 20 of the
   * 21-slot array the constructor unpacks.
   */
  private static final SparseIntArray viewIdMap;

  static {
    includedLayouts = null;
    viewIdMap = new SparseIntArray();
    viewIdMap.put(eu.norvitix.wallet.R.id.cardLayout, 18);
    viewIdMap.put(eu.norvitix.wallet.R.id.barcodeValueInputLayout, 19);
    viewIdMap.put(eu.norvitix.wallet.R.id.noteInputLayout, 20);
  }

  // dirty flags
  private long dirtyFlags = -1L;

  // views
  private final LinearLayout cardRoot;

  /**
   * These views are not exposed by the base class but are written in executeBindings, so they are
   * kept as private fields.
   */
  private final LinearLayout barcodeRow;

  private final LinearLayout noteRow;

  private final LinearLayout titleRow;

  private final TextView cardTitle;

  private final ImageView cardIcon;

  // listeners
  private final View.OnClickListener secondRowClickListener;

  /**
   * Each ClickHandler carries a source id from 1 to 5 that _internalCallbackOnClick switches on;
   * all five ids lead to the same mClickListener.
   */
  private final View.OnClickListener secondButtonClickListener;

  private final View.OnClickListener firstLabelClickListener;

  private final View.OnClickListener firstRowClickListener;

  private final View.OnClickListener firstButtonClickListener;

  /**
   * mapBindings walks the root and fills a 21-slot array (indices 0–20) that the private
   * constructor casts into typed views; a layout whose views do not match these types fails with
   * ClassCastException.
   */
  public CardDetailBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 21, includedLayouts, viewIdMap));
  }
  private CardDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Passes 0 as the local field count, because no observable fields are watched (onFieldChange
    // always returns false). The views must follow the base constructor's parameter order, since
    // several share a type and a swap would still compile.
    super(bindingComponent, root, 0
        , (TextInputEditText) bindings[7]
        , (TextInputLayout) bindings[19]
        , (CardView) bindings[18]
        , (TextInputEditText) bindings[6]
        , (TextInputLayout) bindings[5]
        , (LinearLayout) bindings[8]
        , (Button) bindings[10]
        , (LinearLayout) bindings[12]
        , (Button) bindings[16]
        , (TextView) bindings[17]
        , (TextView) bindings[14]
        , (TextInputEditText) bindings[11]
        , (TextInputLayout) bindings[20]
        , (ImageView) bindings[3]
        , (TextView) bindings[15]
    );
    // initialize components
    this.titleInput.setTag(null);
    // Clears the tag each view carried so mapBindings could locate it; the views found by id at
    // slots 18–20 are not touched here.
    this.valueInput.setTag(null);
    this.valueInputLayout.setTag(null);
    this.firstRow.setTag(null);
    this.firstButton.setTag(null);
    this.secondRow.setTag(null);
    this.secondButton.setTag(null);
    this.firstLabel.setTag(null);
    this.secondLabel.setTag(null);
    this.cardRoot = (LinearLayout) bindings[0];
    this.cardRoot.setTag(null);
    this.barcodeRow = (LinearLayout) bindings[1];
    this.barcodeRow.setTag(null);
    this.noteRow = (LinearLayout) bindings[13];
    this.noteRow.setTag(null);
    this.titleRow = (LinearLayout) bindings[2];
    this.titleRow.setTag(null);
    this.cardTitle = (TextView) bindings[4];
    this.cardTitle.setTag(null);
    this.cardIcon = (ImageView) bindings[9];
    this.cardIcon.setTag(null);
    this.noteInput.setTag(null);
    this.barcodeImage.setTag(null);
    this.barcodeLabel.setTag(null);
    // Links this binding to the root view so it can be looked up from that view later.
    setRootTag(root);
    // listeners
    secondRowClickListener = new ClickHandler(this, 3);
    secondButtonClickListener = new ClickHandler(this, 4);
    firstLabelClickListener = new ClickHandler(this, 5);
    firstRowClickListener = new ClickHandler(this, 1);
    firstButtonClickListener = new ClickHandler(this, 2);
    // invalidateAll() leaves only 0x4, which both masks in executeBindings() include (0x5 and 0x4). The next pass therefore
    // binds all values and installs the listeners and text watchers.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    // Replaces the flags rather than OR-ing them and drops any pending value bits; this loses
    // nothing, because 0x4 alone triggers every block.
    synchronized(this) {
        dirtyFlags = 0x4L;
    }
    // Schedules executeBindings instead of running it now, so several setter calls in a row share
    // one pass.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // Holds the same lock as the writers, so a bit set by a setter on another thread is seen.
    synchronized(this) {
        if (dirtyFlags != 0) {
            return true;
        }
        return false;
    }
  }

  @Override
  public void setViewModel(ProgramInfo ViewModel) {
    // 0x1 together with mask 0x5 in executeBindings re-reads every model property. A null model
    // leaves the strings null and the barcode type and program id at 0, so the zero-id branch
    // shows valueInputLayout and secondRow.
    this.mViewModel = ViewModel;
    synchronized(this) {
        dirtyFlags |= 0x1L;
    }
    // Uses id 1, the same id setVariable maps to setViewModel.
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  public void setClickListener(View.OnClickListener ClickListener) {
    this.mClickListener = ClickListener;
    // 0x2 triggers no block in executeBindings(). _internalCallbackOnClick reads clickListener at click time, so a new
    // listener works without rebinding.
    synchronized(this) {
        dirtyFlags |= 0x2L;
    }
    // Uses id 10, the same id setVariable maps to setClickListener.
    notifyPropertyChanged(10);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    // The flags are copied and cleared in one locked step. A setter that runs during this pass
    // therefore sets bits for the next pass, and none are lost.
    long dirtyFlags = 0;
    synchronized(this) {
        dirtyFlags = this.dirtyFlags;
        this.dirtyFlags = 0;
    }
    // The model is read once into a local, so a setViewModel call during the pass affects only the
    // next pass.
    final ProgramInfo viewModelViewModel = mViewModel;
    long viewModelProgramId = 0;
    java.lang.String viewModelBackgroundColor = null;
    java.lang.String viewModelBarcodeAlt = null;
    int viewModelBarcodeType = 0;
    java.lang.String viewModelNote = null;
    java.lang.String viewModelLabelColor = null;
    java.lang.String viewModelValueColor = null;
    java.lang.String viewModelLocalLabel = null;
    java.lang.String viewModelName = null;
    boolean programIdGt0 = false;
    int programIdZeroVisibility = 0;
    int programIdPositiveVisibility = 0;

    if ((dirtyFlags & 0x5L) != 0) {
      // With no model every local keeps its default above, and the views are cleared rather than
      // left showing the old card.
      if (viewModelViewModel != null) {
        // read viewModel.programId
        viewModelProgramId = viewModelViewModel.getProgramId();
        // read viewModel.backgroundColor
        viewModelBackgroundColor = viewModelViewModel.getBackgroundColor();
        // read viewModel.barcodeAlt
        viewModelBarcodeAlt = viewModelViewModel.getBarcodeAlt();
        // read viewModel.barcodeType
        viewModelBarcodeType = viewModelViewModel.getBarcodeType();
        // read viewModel.note
        viewModelNote = viewModelViewModel.getNote();
        // read viewModel.labelColor
        viewModelLabelColor = viewModelViewModel.getLabelColor();
        // read viewModel.valueColor
        viewModelValueColor = viewModelViewModel.getValueColor();
        // read viewModel.localLabel
        viewModelLocalLabel = viewModelViewModel.getLocalLabel();
        // read viewModel.name
        viewModelName = viewModelViewModel.getName();
      }
      // read viewModel.programId == 0
      final boolean programId00 = viewModelProgramId == 0;
      // read viewModel.programId > 0
      programIdGt0 = viewModelProgramId > 0;
      if((dirtyFlags & 0x5L) != 0) {
        // Example: programId 0 makes programIdZeroVisibility VISIBLE and
        // programIdPositiveVisibility GONE. programId 7 gives the reverse, and a negative id
        // leaves both GONE because neither test holds.
        if(programId00) {
                dirtyFlags |= 0x40L;
        }
        else {
                dirtyFlags |= 0x20L;
        }
      }
      if((dirtyFlags & 0x5L) != 0) {
        if(programIdGt0) {
                dirtyFlags |= 0x10L;
                dirtyFlags |= 0x100L;
        }
        else {
                dirtyFlags |= 0x8L;
                dirtyFlags |= 0x80L;
        }
      }
      // read viewModel.programId == 0 ? View.VISIBLE : View.GONE
      programIdZeroVisibility = programId00 ? View.VISIBLE : View.GONE;
      // read viewModel.programId > 0 ? View.VISIBLE : View.GONE
      programIdPositiveVisibility = programIdGt0 ? View.VISIBLE : View.GONE;
    }
    // Nonzero when the view model or the all bit is set; the same value selects the title row
    // colour and the update block below.
    final long viewModelDirtyFlags = dirtyFlags & 0x5L;
    // title row stays transparent unless the card belongs to a program
    final java.lang.String titleRowBackgroundColor = viewModelDirtyFlags != 0
        ? (programIdGt0 ? viewModelBackgroundColor : "#00000000")
        : null;
    // TextViewBindingAdapter.setText leaves a field alone when its text already equals the new
    // value. The inverse watchers therefore do not push the same value back, and the cursor does
    // not jump.
    if (viewModelDirtyFlags != 0) {
        TextViewBindingAdapter.setText(this.titleInput, viewModelBarcodeAlt);
        // valueInput and cardTitle both show name. An edit in valueInput reaches cardTitle only on
        // a later pass started by setViewModel or invalidateAll.
        TextViewBindingAdapter.setText(this.valueInput, viewModelName);
        this.valueInputLayout.setVisibility(programIdZeroVisibility);
        this.secondRow.setVisibility(programIdZeroVisibility);
        ViewBindingAdapters.setTextColorHex(this.secondLabel, viewModelValueColor);
        this.barcodeRow.setVisibility(programIdPositiveVisibility);
        ViewBindingAdapters.setBackgroundColorHex(this.noteRow, viewModelBackgroundColor);
        ViewBindingAdapters.setBackgroundColorHex(this.titleRow, titleRowBackgroundColor);
        TextViewBindingAdapter.setText(this.cardTitle, viewModelName);
        // cardIcon is drawn from the integer barcode type, and barcodeImage from localLabel
        // together with programId.
        DigitizationBindingsKt.loadBarcodeImage(this.cardIcon, viewModelBarcodeType);
        TextViewBindingAdapter.setText(this.noteInput, viewModelNote);
        ViewBindingAdapters.loadCardImage(this.barcodeImage, viewModelLocalLabel, viewModelProgramId);
        ViewBindingAdapters.setTextColorHex(this.barcodeLabel, viewModelLabelColor);
    }
    // Text watchers and click listeners are installed only on the all bit, once after invalidateAll().
    if ((dirtyFlags & 0x4L) != 0) {
        // titleInput's text is written to barcodeAlt (barcodeWatcher) and valueInput's to name
        // (noteWatcher). noteInput's goes to note (titleWatcher). Each pairing matches what executeBindings()
        // displays in that field.
        TextViewBindingAdapter.setTextWatcher(this.titleInput, null, null, null, barcodeWatcher);
        TextViewBindingAdapter.setTextWatcher(this.valueInput, null, null, null, noteWatcher);
        // The listeners are fixed ClickHandler objects that read mClickListener when clicked, so
        // they are installed once and never replaced.
        this.firstRow.setOnClickListener(firstRowClickListener);
        this.firstButton.setOnClickListener(firstButtonClickListener);
        this.secondRow.setOnClickListener(secondRowClickListener);
        this.secondButton.setOnClickListener(secondButtonClickListener);
        this.firstLabel.setOnClickListener(firstLabelClickListener);
        TextViewBindingAdapter.setTextWatcher(this.noteInput, null, null, null, titleWatcher);
    }
  }
  // Listener Stub Implementations
  @Override
  public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
    // Every source id from 1 to 5 passes the clicked view to mClickListener, read at click time. A
    // null listener makes the click a no-op, and any other id matches no case and does nothing.
    android.view.View.OnClickListener clickListenerValue;
    switch(sourceId)
    {
      case 1: {
        clickListenerValue = mClickListener;
        if (clickListenerValue != null) {
            clickListenerValue.onClick(callbackArg_0);
        }
        break;
      }
      case 2: {
        clickListenerValue = mClickListener;
        if (clickListenerValue != null) {
            clickListenerValue.onClick(callbackArg_0);
        }
        break;
      }
      case 3: {
        clickListenerValue = mClickListener;
        if (clickListenerValue != null) {
            clickListenerValue.onClick(callbackArg_0);
        }
        break;
      }
      case 4: {
        clickListenerValue = mClickListener;
        if (clickListenerValue != null) {
            clickListenerValue.onClick(callbackArg_0);
        }
        break;
      }
      case 5: {
        clickListenerValue = mClickListener;
        if (clickListenerValue != null) {
            clickListenerValue.onClick(callbackArg_0);
        }
        break;
      }
    }
  }
  // Inverse bindings
  private InverseBindingListener barcodeWatcher = new InverseBindingListener(){
    // Copies titleInput's current text into the model's barcodeAlt. With no model set the edit
    // stays only in the view, and because the model is not observed, this write schedules no
    // rebind.
    @Override
    public void onChange() {
      // Inverse of viewModel.barcodeAlt
      java.lang.String viewModelBarcodeAltJavaLangObjectNull = TextViewBindingAdapter.getTextString(titleInput);
      ProgramInfo viewModelJavaLangObjectNullboolean = mViewModel;
      if (viewModelJavaLangObjectNullboolean != null) {
        viewModelJavaLangObjectNullboolean.setBarcodeAlt(viewModelBarcodeAltJavaLangObjectNull);
      }
    }
  };
  /**
   * The watchers are field initializers, so they are assigned before the constructor body calls
   * invalidateAll(). executeBindings() can then hand them to the views.
   */
  private InverseBindingListener noteWatcher = new InverseBindingListener(){
    // Copies valueInput's current text into the model's name; with a null model the edit is
    // dropped.
    @Override
    public void onChange() {
      // Inverse of viewModel.name
      java.lang.String viewModelNameJavaLangObjectNull = TextViewBindingAdapter.getTextString(valueInput);
      ProgramInfo viewModelJavaLangObjectNullboolean = mViewModel;
      if (viewModelJavaLangObjectNullboolean != null) {
        viewModelJavaLangObjectNullboolean.setName(viewModelNameJavaLangObjectNull);
      }
    }
  };
  /**
   * Copies noteInput's current text into the model's note; with a null model the edit is dropped.
   */
  private InverseBindingListener titleWatcher = new InverseBindingListener(){
    @Override
    public void onChange() {
      // Inverse of viewModel.note
      java.lang.String viewModelNoteJavaLangObjectNull = TextViewBindingAdapter.getTextString(noteInput);
      ProgramInfo viewModelJavaLangObjectNullboolean = mViewModel;
      if (viewModelJavaLangObjectNullboolean != null) {
        viewModelJavaLangObjectNullboolean.setNote(viewModelNoteJavaLangObjectNull);
      }
    }
  };
  /**
   * Accepts only ids 1 (view model) and 10 (click listener) and returns false for any other id
   * without changing state. A value of the wrong type throws ClassCastException.
   */
  @Override
  public boolean setVariable(int variableId, Object variable) {
    switch(variableId) {
        case 1 : {
            setViewModel((ProgramInfo) variable);
            return true;
        }
        case 10 : {
            setClickListener((View.OnClickListener) variable);
            return true;
        }
    }
    return false;
  }

    /**
     * No observable fields are registered (the local field count is 0), so this never asks for a
     * rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
