/*
 * Shows a modal AlertDialog whose body is a Spinner of icon-and-label rows, and reports the chosen
 * row when the positive button is pressed. The constructor sets the title and buttons and inflates
 * the dialog_spinner view. The Spinner itself is looked up and filled only in onCreate, when the
 * dialog is first shown. A selection listener keeps selectedItem in step with the spinner, and
 * onClick hands that item to the registered OnItemChosenListener; the negative button reaches no
 * callback.
 */
package eu.norvitix.wallet.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import eu.norvitix.wallet.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom modal dialog with spinner
 */
public final class SpinnerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private Activity activity;
    private OnItemChosenListener itemListener;
    private String title;
    private Spinner spinner;
    private ArrayList<SpinnerItem> items;
    /**
     * Last item the spinner reported through onItemSelected; it is null until the first report,
     * and whatever it holds is what the positive button delivers.
     */
    private SpinnerItem selectedItem;
    /**
     * Used as the spinner's starting position in onCreate, so it is expected to index into items.
     */
    private int initialIndex;
    private String positiveLabel = "";
    private SpinnerItemAdapter adapter;

    public SpinnerDialog(Activity activity, String title, ArrayList<SpinnerItem> items, int initialIndex, String positiveLabel) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.items = items;
        this.initialIndex = initialIndex;
        // A null or empty label falls back to the platform's OK string, so the positive button
        // always has text.
        this.positiveLabel = positiveLabel == null || positiveLabel.isEmpty() ? this.activity.getString(android.R.string.ok) : positiveLabel;

        setTitle(this.title);
        // Both buttons route to this class's onClick, which acts only on BUTTON_POSITIVE.
        setButton(BUTTON_POSITIVE, this.positiveLabel, this);
        setButton(BUTTON_NEGATIVE, this.activity.getString(android.R.string.cancel), this);

        View view = getLayoutInflater().inflate(R.layout.dialog_spinner, null);
        setView(view);
    }

    /**
     * callback fired when dialog is closed with positive result
     */
    public interface OnItemChosenListener {

        void onItemChosen(SpinnerItem item);
    }

    /**
     * Specifies the object to receive callback when dialog is closed with positive result.
     * @param listener the object to receive callback
     */
    public void setOnItemChosenListener(OnItemChosenListener listener){
        this.itemListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (which == BUTTON_POSITIVE) {

            if (itemListener != null) {
                // Passes selectedItem as it stands, so the listener receives whichever row the
                // spinner last reported.
                itemListener.onItemChosen(selectedItem);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The spinner only exists after super.onCreate has installed the content given to setView,
        // which is why the lookup happens here rather than in the constructor.
        spinner = (Spinner) findViewById(R.id.spinner);

        // The same spinner_item layout serves both the closed spinner and its drop-down list.
        adapter = new SpinnerItemAdapter(getContext(), R.layout.spinner_item, items);
        spinner.setAdapter(adapter);
        spinner.setSelection(initialIndex);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads from the adapter by position, so the index maps into the same items list
                // that was given to the constructor.
                selectedItem = adapter.getItem(i);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                //nothing to do
            }
        });
    }

    /**
     * Binds SpinnerItem data into spinner_item rows, drawing an icon and a label both in the
     * closed spinner and in its drop-down list.
     */
    private class SpinnerItemAdapter extends ArrayAdapter<SpinnerItem> {

        public SpinnerItemAdapter(Context context, int resource, List<SpinnerItem> items) {
            // spinnerIdText is the TextView that ArrayAdapter fills with each item's toString();
            // the overrides below then set the icon and the label.
            super(context, resource, R.id.spinnerIdText, items);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The base class inflates or reuses a spinner_item row and fills spinnerIdText; the
            // cast requires that layout's root to be a LinearLayout.
            LinearLayout view = (LinearLayout) super.getDropDownView(position, convertView, parent);

            SpinnerItem item = getItem(position);
            if (item != null) {
                ImageView imgView = view.findViewById(R.id.spinnerItemIcon);
                imgView.setImageResource(item.iconResId);
                TextView txtView = view.findViewById(R.id.spinnerItemText);
                txtView.setText(item.label);
            }

            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row when the spinner supplies one, and inflates a fresh
            // spinner_item only otherwise.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_item, parent, false);
            }

            SpinnerItem item = getItem(position);
            if (item != null) {
                ImageView imgView = convertView.findViewById(R.id.spinnerItemIcon);
                imgView.setImageResource(item.iconResId);
                TextView txtView = convertView.findViewById(R.id.spinnerItemText);
                txtView.setText(item.label);
            }

            return convertView;
        }
    }

    /**
     * Plain value holder; id is handed back to the listener untouched, while only label and
     * iconResId are drawn.
     */
    public static class SpinnerItem {
        public long id;
        public String label;
        public int iconResId;

        public SpinnerItem(long id, String label, int iconResId) {
            this.id = id;
            this.label = label;
            this.iconResId = iconResId;
        }
    }
}
