/*
 * Shows the empty-wallet screen with a single scan button and forwards a tap on it to the hosting
 * context as a scan request. The host must implement AddFirstCardListener: onAttach stores it, and
 * onDetach clears it so later clicks are ignored. The other overrides give the toolbar base class
 * the layout, the app name as title, no menu id and no subtitle.
 */
package app.cardstack;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.ui.base.ToolbarFragment;
import eu.norvitix.wallet.R;
import eu.norvitix.wallet.utils.DebugLog;

public class AddFirstCardFragment extends ToolbarFragment implements View.OnClickListener
{
    private FrameLayout scanButton;

    private AddFirstCardListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View    rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The scan button is wired only when the base class produced a root view.
        if (rootView != null)
        {
            scanButton  = rootView.findViewById(R.id.scanBtn);
            scanButton.setOnClickListener(this);
        }

        return rootView;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View v)
    {
        DebugLog.logDebug(this, "onClick", toString());

        int id = v.getId();

        if (id == R.id.scanBtn)
        {
            // The null check covers clicks that arrive after onDetach has cleared the listener.
            if (listener != null)   {   listener.onScanClick(); }
        }

    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Fails fast when the host cannot receive the scan callback.
        if (context instanceof AddFirstCardListener)
        {
            listener = (AddFirstCardListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString()
                    + " must implement Listener");
        }
    }

    public interface AddFirstCardListener
    {
        void onScanClick();
    }

    public static AddFirstCardFragment  newInstance()
    {
        return new AddFirstCardFragment();
    }

    @Override
    protected int       getLayoutId()   {   return R.layout.fragment_add_first_card; }

    @Override
    public int          getMenuId()     {   return 0;                                }

    @Override
    public String       getSubtitle()   {   return null;                             }

    @Override
    public int          getTitle()      {   return R.string.app_name;                }

    @Override
    public String       getFragmentTag()
    {
        return getClass().getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
}
