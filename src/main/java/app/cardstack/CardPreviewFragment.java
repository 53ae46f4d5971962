/*
 * Renders a preview of one pass and, in NewPass mode, lets the user choose a target category and
 * confirm adding the pass. newInstance sets the mode directly and also packs the pass, file,
 * categories, category id, update flag and mode into the arguments, and onCreate reads them back
 * before onCreateView uses the pass. onCreateView builds the pass card through CardDecorateHelper
 * and adds it to the preview container. Category choice flows from showCategoryPicker to
 * onCategorySelected to updateTargetText, and the add button hands pass, file, chosen category id
 * and update flag to the host's CardPreviewListener.
 */
package app.cardstack;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.base.ToolbarFragment;
import eu.norvitix.wallet.R;
import eu.norvitix.wallet.pkpass.Pass;
import eu.norvitix.wallet.screens.SpinnerDialog;
import eu.norvitix.wallet.services.SelectableCard;
import eu.norvitix.wallet.utils.DebugLog;
import eu.norvitix.wallet.view.PassCardLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class CardPreviewFragment extends ToolbarFragment
        implements View.OnClickListener
{
    private PassCardLayout  cardLayout;
    private LinearLayout    addBtnArea;
    private FrameLayout     addButtonArea;
    private FrameLayout     previewContainer;
    private Button          changeCategoryButton;
    private TextView        targetCategoryText;

    private CardPreviewListener listener;
    /**
     * May be null, in which case the category picker does nothing.
     */
    private ArrayList<SelectableCard>   categories   = null;
    /**
     * Not used here; it is passed through unchanged to onAddPass.
     */
    private boolean         updatePass      = false;

    /**
     * Zero stands for the All Cards entry both in the picker and in the target text.
     */
    private long            categoryId      = 0;
    /**
     * Stays ExistingPass when no mode argument is supplied.
     */
    private PassMode        mode            = PassMode.ExistingPass;
    private Pass            pass;
    private File            passFile;

    public enum PassMode    {   NewPass,ExistingPass    };

    private void showCategoryPicker()
    {
        if (categories != null)
        {
            // Sorting a copy leaves the argument list in its given order; the order comes from
            // SelectableCard's natural ordering.
            ArrayList<SelectableCard>   tmp = new ArrayList<>(categories);
            ArrayList<SpinnerDialog.SpinnerItem> items = new ArrayList<>();

            Collections.sort(tmp);

            int             selected    = 0;

            // Add the All Cards primary category
            items.add(new SpinnerDialog.SpinnerItem(0, getString(R.string.passFolder_AllCards),
                      R.drawable.ic_all_cards_24dp));
            // Counting starts at 1 because position 0 is the All Cards entry; if categoryId
            // matches the third sorted card, selected becomes 3.
            int i   = 1;

            for(SelectableCard ci : tmp)
            {
                items.add(new SpinnerDialog.SpinnerItem(ci.getPassId(), ci.getName(),
                        R.drawable.ic_category_black_24dp));

                // With no match, including categoryId 0, selected stays 0 and the All Cards entry
                // is preselected.
                if (categoryId == ci.getPassId())
                    selected = i;

                i++;
            }
            SpinnerDialog dlg = new SpinnerDialog(getActivity(),
                    getString(R.string.passFolder_SelectCategory), items, selected, null);

            dlg.setOnItemChosenListener(this::onCategorySelected);
            dlg.show();
        }
    }

    private void onCategorySelected(SpinnerDialog.SpinnerItem item)
    {
        // Choosing All Cards yields id 0, which matches the zero convention used by
        // updateTargetText and onAddPass.
        categoryId = item.id;

        updateTargetText();
    }

    public static CardPreviewFragment newInstance(Pass pass, File passFile, PassMode mode,
                                                  ArrayList<SelectableCard> categories,
                                                  long categoryId, boolean update)
    {
        CardPreviewFragment fragment = new CardPreviewFragment();

        fragment.mode = mode;

        // These keys must match the ones read back in onCreate.
        Bundle b = new Bundle();
        b.putSerializable("param_pass",            pass);
        b.putSerializable("param_pass_file",       passFile);
        b.putSerializable("param_categories",      categories);
        b.putBoolean("param_update_pass",          update);
        b.putLong("param_category_id",             categoryId);
        b.putSerializable("param_mode",            mode);

        fragment.setArguments(b);
        return fragment;
    }

    private void updateTargetText()
    {
        if (categoryId == 0)
        {
            targetCategoryText.setText(getString(R.string.passFolder_CardTargetLocation,
                    getString(R.string.passFolder_AllCards)));
        }
        else
        {
            // When the id is not found in the list, the existing target text is left as it is.
            SelectableCard  sc = SelectableCard.findById(categories, categoryId);

            if (sc != null)
            {
                targetCategoryText.setText(getString(R.string.passFolder_CardTargetLocation,
                        sc.getName()));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (rootView != null)
        {
            // These views exist only in NewPass mode; in ExistingPass mode targetCategoryText
            // stays null, which is fine because the picker that leads to updateTargetText is only
            // reachable through the NewPass change button.
            if (mode == PassMode.NewPass)
            {
                addBtnArea      = rootView.findViewById(R.id.addBtnArea);
                addBtnArea.setVisibility(View.VISIBLE);

                changeCategoryButton    = rootView.findViewById(R.id.changeCategoryButton);
                changeCategoryButton.setOnClickListener(this);

                addButtonArea   = rootView.findViewById(R.id.addBtn);
                addButtonArea.setOnClickListener(this);

                targetCategoryText  = rootView.findViewById(R.id.targetCategoryText);

                updateTargetText();
            }

            // The pass locale is set from the device language before the card is decorated below.
            pass.setLocale(Locale.getDefault().getLanguage());

            previewContainer            = rootView.findViewById(R.id.cardPreviewContainer);

            // Inflated without a parent so it can be added to the preview container after
            // decoration.
            View                passCardView    = inflater.inflate(R.layout.pass_card, null, false);

            // Set the middle area layout for the pass
            ViewStub    stub = passCardView.findViewById(R.id.pass_middle_stub);

            // The middle section layout is chosen per pass before the stub is inflated, since a
            // ViewStub can be inflated only once.
            if (stub != null)
            {
                int layoutId = CardDecorateHelper.getMiddleLayoutRes(pass);
                stub.setLayoutResource(layoutId);
                stub.inflate();
            }

            cardLayout                  = passCardView.findViewById(R.id.cardLayout);

            // Render the card on a hardware layer
            cardLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            // The final flag is true only when previewing a new pass.
            CardDecorateHelper.decorateFrontSide(getActivity(), inflater, cardLayout, pass, null, false,
                                                    mode == PassMode.NewPass);
            previewContainer.addView(passCardView);

            // The footer is shown only if the inflated card layout contains one.
            RelativeLayout footerArea      = (RelativeLayout) passCardView.findViewById(R.id.footerArea);

            if (footerArea != null)
            {
                footerArea.setVisibility(View.VISIBLE);
            }
        }

        return rootView;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // Dropping the card view reference along with the listener leaves no view held once the
        // host is gone.
        cardLayout = null;

        listener = null;
    }

    @Override
    public void onClick(View v)
    {
        DebugLog.logDebug(this, "onClick", toString());

        int id = v.getId();

        if (id == R.id.addBtn)
        {
            if (listener != null)
            {
                // The category id sent is the one last picked, or the initial argument if the
                // picker was never used.
                listener.onAddPass(pass, passFile, categoryId, updatePass);
            }
        }
        else if (id == R.id.changeCategoryButton)
        {
            showCategoryPicker();
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if (context instanceof CardPreviewListener)
        {
            listener = (CardPreviewListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString()
                    + " must implement Listener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            pass        = (Pass) getArguments().getSerializable("param_pass");
            passFile    = (File) getArguments().getSerializable("param_pass_file");
            // The unchecked cast relies on newInstance having stored an ArrayList of
            // SelectableCard under this key.
            categories  = (ArrayList<SelectableCard>) getArguments().getSerializable("param_categories");
            updatePass  = getArguments().getBoolean("param_update_pass");
            categoryId  = getArguments().getLong("param_category_id");

            // The mode is read back here because the field set in newInstance does not survive the
            // system re-creating the fragment from its arguments; a missing value keeps the
            // current mode.
            PassMode    savedMode   = (PassMode) getArguments().getSerializable("param_mode");
            if (savedMode != null)
                mode    = savedMode;
        }
    }

    @Override
    protected int       getLayoutId()   {   return R.layout.fragment_card_preview;    }

    @Override
    public int          getMenuId()
    {
        int id  = 0;

        // A new pass gets no menu (0), while any other mode shows the card preview menu.
        switch (mode)
        {
            case NewPass:
                break;
            default:
                id  = R.menu.card_preview_menu;
                break;
        }

        return id;
    }

    @Override
    public String       getSubtitle()   {   return null;                    }

    @Override
    public int          getTitle()
    {
        int title   = R.string.app_name;

        // The preview title is used only for new passes; other modes show the app name.
        switch (mode)
        {
            case NewPass:
                title   = R.string.preview;
                break;
            default:
                break;
        }

        return  title;
    }

    @Override
    public String       getFragmentTag()    {   return getClass().getSimpleName();  }

    /**
     * Returns the pass read from the arguments in onCreate.
     */
    public Pass getPass()
    {
        return pass;
    }

    public interface CardPreviewListener
    {
        /**
         * A categoryId of 0 means the All Cards entry was chosen.
         */
        void onAddPass(Pass pass, File passFile, long categoryId, boolean update);
     }
}
