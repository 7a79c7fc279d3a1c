/*
 * Asks for a new serving size for one entry of GlobalSingleton's serving size list and writes it
 * back. newInstance puts the list position into the arguments; onCreateDialog reads it, labels the
 * field by the ounce or gram preference, shows the dialog and then replaces the OK button's click
 * handling so invalid input leaves the dialog open. Valid input is parsed for the current locale,
 * stored in grams and reported through the optional OnContinueCancelClick callback, and only then
 * is the dialog dismissed.
 */
package ca.telbetor.nickelnavigator;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import java.text.NumberFormat;

public class ServingSizeDialogFragment extends DialogFragment {
    private GlobalSingleton globalInstance;
    private int position;

    static ServingSizeDialogFragment newInstance(int position) {
        ServingSizeDialogFragment f = new ServingSizeDialogFragment();

        // Supply position as an argument.
        Bundle args = new Bundle();
        // Arguments are kept across fragment recreation, unlike a constructor parameter.
        args.putInt("POSITION", position);
        f.setArguments(args);

        return f;
    }

    private OnContinueCancelClick continueCancelClick;
    /**
     * Called after a serving size has been saved, before the dialog closes; cancelling does not
     * call it.
     */
    public interface OnContinueCancelClick {
        void onContinueClicked();
    }
    public void setOnContinueCancelClick(OnContinueCancelClick onContinueCancelClick) {
        continueCancelClick = onContinueCancelClick;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        globalInstance = GlobalSingleton.getInstance(getContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        position = getArguments().getInt("POSITION");
        final View view = inflater.inflate(R.layout.fragment_serving_size_dialog, null);
        final EditText ssAmountET = view.findViewById(R.id.ssAmountET);

        final TextView ssLabelTV = view.findViewById(R.id.ssLabelTV);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        final boolean unitCheckbox = sharedPref.getBoolean("unitCheckbox",false);
        if (unitCheckbox) {
            ssLabelTV.setText(getResources().getString(R.string.amountLabelOunces));
        }
        else {
            ssLabelTV.setText(getResources().getString(R.string.amountLabelGrams));
        }

        // OK gets a null listener here because its real handler is attached after the dialog is
        // shown.
        builder.setView(view)
                // Add action buttons
                .setPositiveButton("OK", null)
                .setNegativeButton(getResources().getString(R.string.cancelButton), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        //Show dialog and override the click listener for the positive button
        final AlertDialog dialog = builder.create();
        Window alertDialogWindow = dialog.getWindow();

        if (alertDialogWindow != null) {
            // Opens the soft keyboard with the dialog so the amount can be typed at once.
            alertDialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        // The dialog must be shown before getButton returns the button; a handler set on the
        // button itself also bypasses AlertDialog's automatic dismiss, so the dialog stays open on
        // bad input.
        dialog.show();
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //validate input.
                String sAmountFromET = ssAmountET.getText().toString().trim();
                // Input rejected by Utils.isNonNumeric only shows a message; the dialog stays open
                // for another try.
                if (Utils.isNonNumeric(sAmountFromET)) {
                    Toast.makeText(getContext(), "Please check that you have entered a valid number amount, and try again.", Toast.LENGTH_LONG).show();
                } else {
                    //Locale-aware parse (handles decimal commas)
                    try {
                        // Parsing uses the current locale, so under a locale with decimal commas
                        // 2,5 gives 2.5; a ParseException falls to the catch below.
                        float amount = NumberFormat.getInstance(Utils.getCurrentLocale(getContext())).parse(sAmountFromET).floatValue();
                        if (unitCheckbox) { //Ounces are stored as grams
                            globalInstance.getServingSizeArray().get(position).setServingSize(Utils.oz2g(amount));
                        } else {
                            globalInstance.getServingSizeArray().get(position).setServingSize(amount);
                        }
                        if (continueCancelClick != null) {
                            continueCancelClick.onContinueClicked();
                        }
                        dialog.dismiss();
                    } catch (Exception ex) {
                        // Any exception in the block above shows a message and skips dismissal, so
                        // the dialog stays open.
                        Toast.makeText(getContext(), "Please check that you have entered a valid number for the amount, and try again.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        return dialog;

    }

}
