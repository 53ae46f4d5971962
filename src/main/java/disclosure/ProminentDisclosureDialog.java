/*
 * The Builder puts the request key into the arguments and keeps the listener in a field.
 * showForResult registers that listener on the fragment manager and shows the dialog with the key
 * as its tag. A click on either button of the inflated PassButtonsBinding ends in onChoice, which
 * posts the result and dismisses the dialog.
 */
package disclosure;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.LifecycleOwner;

import eu.norvitix.wallet.R;

import ui.binding.PassButtonsBinding;

/**
 * The prominent disclosure shown before background location is asked for: what the location is
 * used for, accepted or declined. It cannot be cancelled, so the caller always gets the choice
 * as a fragment result under the request key, in the boolean "ParamAccepted".
 */
public class ProminentDisclosureDialog extends DialogFragment {
    private static final String ARG_REQUEST_KEY = "RequestKey";

    private FragmentResultListener resultListener;

    public static class Builder {
        private String requestKey;
        private FragmentResultListener resultListener;

        public Builder setRequestKey(String requestKey) {
            this.requestKey = requestKey;
            return this;
        }

        public Builder setResultListener(FragmentResultListener resultListener) {
            this.resultListener = resultListener;
            return this;
        }

        public ProminentDisclosureDialog build() {
            ProminentDisclosureDialog dialog = new ProminentDisclosureDialog();
            Bundle args = new Bundle();
            // The key lives in the arguments, so showForResult and onChoice read it back from
            // there.
            args.putString(ARG_REQUEST_KEY, requestKey);
            dialog.setArguments(args);
            dialog.setCancelable(false);
            dialog.resultListener = resultListener;
            return dialog;
        }
    }

    /**
     * The listener is registered on the fragment manager for the owner's lifecycle, so it gets
     * the result once the owner is started.
     */
    public void showForResult(FragmentManager fragmentManager, LifecycleOwner owner) {
        String requestKey = requireArguments().getString(ARG_REQUEST_KEY);
        if (resultListener != null) {
            // The listener is registered before show, so it is in place before any choice is made.
            // Because it is tied to the owner's lifecycle, the manager drops it when the owner is
            // destroyed.
            fragmentManager.setFragmentResultListener(requestKey, owner, resultListener);
        }
        show(fragmentManager, requestKey);
    }

    /** The name the settings screen uses for showForResult. */
    public void show(FragmentManager fragmentManager, LifecycleOwner owner) {
        showForResult(fragmentManager, owner);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        PassButtonsBinding binding = DataBindingUtil.inflate(LayoutInflater.from(requireContext()),
                R.layout.location_prominent_disclosure_dialog, null, false);
        // Only primaryButton counts as accepting; any other view that reaches the listener is a
        // decline.
        binding.setClickListener(view -> onChoice(view == binding.primaryButton));
        // The pending bindings are applied at once, so the click listener is set before the view
        // goes into the dialog.
        binding.executePendingBindings();
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.location_disclosure_title)
                .setMessage(R.string.location_disclosure_message)
                .setView(binding.getRoot())
                .create();
    }

    private void onChoice(boolean accepted) {
        Bundle result = new Bundle();
        result.putBoolean("ParamAccepted", accepted);
        // show added the dialog to this manager, so the result goes where showForResult registered
        // the listener. If no listener is registered yet, the manager keeps the result until one
        // is registered for the key.
        getParentFragmentManager().setFragmentResult(requireArguments().getString(ARG_REQUEST_KEY), result);
        dismiss();
    }
}
