/*
 * Shows a dialog for picking a food and entering an amount of it, in one of two modes: adding a
 * new entry when POSITION is -1, or editing the entry at POSITION otherwise. newInstance packs the
 * position, name, amount and list of food names into the fragment arguments, and onCreateDialog
 * reads them back to fill the autocomplete field and the amount field. The amount is shown in
 * ounces or grams depending on the "unitCheckbox" preference. Every outcome is sent to the host,
 * which must be a LogEntryDetailsActivity, through doPositiveFoodClick, doCancelClick or
 * doRemoveClick.
 */
package ca.telbetor.nickelnavigator;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;

public class AddFoodDialog extends DialogFragment {

    /**
     * POSITION is -1 for a new food and otherwise the index of the item being edited; that same
     * index is passed back in doPositiveFoodClick and doRemoveClick. Keeping the values in the
     * arguments Bundle lets them survive when the fragment is recreated.
     */
    static AddFoodDialog newInstance(int position, String foodName, float amount, ArrayList<String> foodArray) {
        AddFoodDialog f = new AddFoodDialog();
        Bundle args = new Bundle();
        args.putInt("POSITION", position);
        args.putString("FOODNAME", foodName);
        args.putFloat("AMOUNT", amount);
        args.putStringArrayList("FOODARRAY", foodArray);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        // Get the layout inflater
        final LayoutInflater inflater = requireActivity().getLayoutInflater();

        // Pass null as the parent view because its going in the dialog layout
        final View view = inflater.inflate(R.layout.fragment_add_food_dialog, null);

        final GlobalSingleton globalInstance = GlobalSingleton.getInstance(getContext());

        final AutoCompleteTextView actv = view.findViewById(R.id.foodNameACTV);

        // The adapter holds the FOODARRAY names along with the favourites from GlobalSingleton.
        // The OK handler also uses it to check that the typed name matches an entry.
        final FaveFirstArrayAdapter adapter = new FaveFirstArrayAdapter(getActivity(), R.layout.dropdown_item,
                R.id.dropdown_textview, this.getArguments().getStringArrayList("FOODARRAY"),
                globalInstance.getFoodFaves());
        actv.setAdapter(adapter);

        final EditText et = view.findViewById(R.id.foodAmountET);
        et.setSelectAllOnFocus(true);

        TextView tv = view.findViewById(R.id.foodAmountTV);

        //get the active Activity's shared preferences and the checkbox setting
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // The preference is read only once, so the label, the prefilled amounts and the conversion
        // done on OK all agree even if the setting changes while the dialog is open.
        final boolean unitsOz = sharedPreferences.getBoolean("unitCheckbox", false);
        if ( unitsOz ) {
            tv.setText(getResources().getString(R.string.amountLabelOunces));
        } else {
            tv.setText(getResources().getString(R.string.amountLabelGrams));
        }

        // The separator comes from the current locale, so a comma locale allows "0123456789,". If
        // the NumberFormat is not a DecimalFormat, '*' is appended instead. No minus sign is
        // allowed, so a negative amount cannot be typed.
        NumberFormat nf = NumberFormat.getInstance(Utils.getCurrentLocale(getContext()));
        char decSeparator;
        if (nf instanceof DecimalFormat) {
            DecimalFormatSymbols dfs = ((DecimalFormat)nf).getDecimalFormatSymbols();
            decSeparator = dfs.getDecimalSeparator();
        } else
            decSeparator = '*';
        String desiredChars = "0123456789" + decSeparator;
        et.setKeyListener(DigitsKeyListener.getInstance(desiredChars));

        if (this.getArguments().getInt("POSITION") == -1) {
            // user has selected to add a new food...
            actv.requestFocus();
            // Picking a suggestion fills in the serving size of the food's class; for example, 150
            // is formatted by "%3.1f" as "150.0", or as "150,0" in a comma locale. The getContext
            // check skips the prefill if the fragment has been detached by then, but focus still
            // moves to the amount field.
            actv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {
                    String foodName = (String)parent.getItemAtPosition(pos);
                    String foodClass = globalInstance.getClassIDforFood(foodName);
                    float servingSize = globalInstance.getServingSizeForClass(foodClass);

                    if (getContext() != null) {
                        if ( unitsOz ) {
                            et.setText(String.format(Utils.getCurrentLocale(getContext()), "%3.1f", Utils.g2oz(servingSize)));
                        } else {
                            et.setText(String.format(Utils.getCurrentLocale(getContext()), "%3.1f", servingSize));
                        }
                    }
                    et.requestFocus();
                }
            });
            // Set the layout for the dialog
            builder.setView(view)
                    // Add action buttons
                    .setPositiveButton("OK", null)
                    .setNegativeButton(getResources().getString(R.string.cancelButton), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Send the negative button event back to the host activity
                            if ((getActivity() != null)) {
                                ((LogEntryDetailsActivity) getActivity()).doCancelClick();
                            }
                        }
                    });
        } else {
            // Edit mode: the name and amount come from the arguments, and the negative button
            // removes the item at idx instead of cancelling.
            final int idx = this.getArguments().getInt("POSITION");
            actv.setText(this.getArguments().getString("FOODNAME"));

            float amount = this.getArguments().getFloat("AMOUNT");
            if ( unitsOz ) {
                // With ounces on, the stored amount is passed through Utils.g2oz before it is
                // shown; the OK handler reverses this with Utils.oz2g.
                et.setText(String.format(Utils.getCurrentLocale(getContext()), "%3.1f", Utils.g2oz(amount)));
            } else {
                et.setText(String.format(Utils.getCurrentLocale(getContext()), "%3.1f", amount));
            }
            et.requestFocus();

            // user has selected to edit an existing food item...
            builder.setView(view)
                    // Add action buttons
                    .setPositiveButton("OK", null)
                    .setNegativeButton("Remove Item", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Send the negative button event back to the host activity
                            if ((getActivity() != null)) {
                                ((LogEntryDetailsActivity) getActivity()).doRemoveClick(idx);
                            }
                        }
                    });
        }
        final AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        if (window != null) {
            // Opens the soft keyboard as soon as the dialog appears, because one of the fields
            // already has focus.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        // The dialog is shown before getButton is called, because an AlertDialog only creates its
        // buttons when it is shown.
        dialog.show();

        // Override the positive button listener so the dialog is only dismissed on valid input.
        final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Replacing the positive button's click listener stops the automatic dismiss, so the
        // dialog stays open until this handler calls dismiss.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String foodName = actv.getText().toString().trim();
                // A negative position means the trimmed text is not an item of the adapter, so
                // free text that is not on the list is rejected.
                if (adapter.getPosition(foodName)<0) {
                    Toast toast = Toast.makeText(getContext(), "This food does not exactly match any entry in the database. Please select a food from the autocompletion list and try again.", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    String foodAmount = et.getText().toString().trim();
                    if (Utils.isNonNumeric(foodAmount)) {
                        Toast toast = Toast.makeText(getContext(), "Please check that you have entered a valid number for the food amount, and try again.", Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        try {
                            NumberFormat format = NumberFormat.getInstance(Utils.getCurrentLocale(getContext()));
                            // NumberFormat.parse reads a leading number in the locale's format, so
                            // "12,5" in a comma locale gives 12.5. If no number can be read it
                            // throws, and the catch below shows the same message as the
                            // isNonNumeric check.
                            Number number = format.parse(foodAmount);
                            float parsedFoodAmount = number.floatValue();
                            if (getActivity() != null) {
                                if (unitsOz) {
                                    // Send the positive button event back to the host activity
                                    ((LogEntryDetailsActivity) getActivity()).doPositiveFoodClick(getArguments().getInt("POSITION"), foodName, Utils.oz2g(parsedFoodAmount));
                                } else {
                                    ((LogEntryDetailsActivity) getActivity()).doPositiveFoodClick(getArguments().getInt("POSITION"), foodName, parsedFoodAmount);
                                }
                            }
                            // The dialog is dismissed even when no activity was available to
                            // receive the result.
                            dialog.dismiss();
                        } catch (Exception err) {
                            Toast toast = Toast.makeText(getContext(), "Please check that you have entered a valid number for the food amount, and try again.", Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                }
            }
        });
        return dialog;
    }
}
