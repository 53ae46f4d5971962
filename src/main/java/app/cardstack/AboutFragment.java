/*
 * Shows an about screen with the app version and turns a tap on either the home-page link or the
 * logo into one home-click callback on the hosting context. The host must implement AboutListener:
 * onAttach captures it and onDetach clears it, so taps after detach do nothing. The remaining
 * overrides give the toolbar base class a fixed layout and title, with no menu id and no subtitle.
 */
package app.cardstack;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.base.ToolbarFragment;
import eu.norvitix.wallet.R;
import eu.norvitix.wallet.utils.DeviceInfo;
import eu.norvitix.wallet.utils.DebugLog;

public class AboutFragment extends ToolbarFragment implements View.OnClickListener
{
    private ImageView   logo;
    private TextView    homeLink;

    private AboutListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Views are looked up only when the base class returned a root; a null root is passed back
        // unchanged.
        if (rootView != null)
        {
            homeLink    = rootView.findViewById(R.id.homePageLink);
            homeLink.setOnClickListener(this);

            logo        = rootView.findViewById(R.id.yourpassicon);
            logo.setOnClickListener(this);

            TextView version = rootView.findViewById(R.id.app_version);
            // The version text comes from DeviceInfo for the hosting activity.
            version.setText(DeviceInfo.getVersionName(getActivity()));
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

        // The link and the logo share one action, so both ids lead to the same callback.
        if (id == R.id.homePageLink || id == R.id.yourpassicon)
        {
            if (listener != null)
            {
                listener.onHomeClick();
            }
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Attaching to a host without the interface fails at once rather than leaving taps
        // silently ignored.
        if (context instanceof AboutListener)
        {
            listener = (AboutListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString()
                    + " must implement Listener");
        }
    }

    public interface AboutListener
    {
        void onHomeClick();
    }

    public static AboutFragment  newInstance() {
        return new AboutFragment();
    }

    @Override
    protected int       getLayoutId()   {   return R.layout.fragment_about;      }

    @Override
    public int          getMenuId()     {   return 0;                                }

    @Override
    public String       getSubtitle()   {   return null;                             }

    @Override
    public int          getTitle()      {   return R.string.action_about;           }

    @Override
    public String       getFragmentTag()
    {
        // The tag is the simple class name, here "AboutFragment".
        return getClass().getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
}
