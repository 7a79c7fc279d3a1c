/*
 * Lets the user set their location, either by picking a city from GlobalSingleton's city list,
 * which fills both fields with that city's coordinates, or by typing a latitude and longitude. On
 * OK, both values are validated, parsed with the locale's NumberFormat and stored in
 * GlobalSingleton, the data file is written, results are recomputed, and the subtitle of the
 * fragment tagged "settings" is refreshed. The Cancel button and cancelling with Back both call
 * turnLocationSwitchOff on that fragment.
 */
package ca.telbetor.nickelnavigator;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;

public class CitySelectionDialogFragment extends DialogFragment {

    /**
     * This is static and set by newInstance rather than stored in the arguments, so every instance
     * shows the header from the most recent newInstance call.
     */
    private static String headerString;
    private GlobalSingleton globalInstance;
    /**
     * Holds the index of the city picked last, which is used to look up its coordinates.
     */
    private int spinnerIndex;

    static CitySelectionDialogFragment newInstance(String headerStr) {
        CitySelectionDialogFragment f = new CitySelectionDialogFragment();
        headerString = headerStr;

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        globalInstance = GlobalSingleton.getInstance(getContext());

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        final View view = inflater.inflate(R.layout.fragment_city_selection_dialog, null);

        TextView tv = view.findViewById(R.id.cstitle);
        tv.setText(headerString);

        final EditText csETlat = view.findViewById(R.id.csETlat);
        final EditText csETlong = view.findViewById(R.id.csETlong);
        NumberFormat nf = NumberFormat.getInstance(Utils.getCurrentLocale(getContext()));
        char decSeparator;
        if (nf instanceof DecimalFormat) {
            DecimalFormatSymbols dfs = ((DecimalFormat)nf).getDecimalFormatSymbols();
            decSeparator = dfs.getDecimalSeparator();
        } else
            decSeparator = '*';
        // Only digits, a minus sign (west or south) and the locale's decimal separator can be typed.
        String coordinateDigits = "0123456789-" + decSeparator;
        // The minus sign is allowed because coordinates west or south are negative; the decimal
        // separator follows the locale, as in AddFoodDialog.
        csETlat.setKeyListener(DigitsKeyListener.getInstance(coordinateDigits));
        csETlong.setKeyListener(DigitsKeyListener.getInstance(coordinateDigits));

        Spinner spinner = view.findViewById(R.id.csSpinner);

        ArrayList<String> categories = new ArrayList<>();
        for (int i=0; i<globalInstance.getCityLocationArray().size(); i++) {
            categories.add(globalInstance.getCityLocationArray().get(i).getCityString());
        }
        // Entry 0 is shown as the "no selection" text, but picking it still fills in entry 0's
        // coordinates. Calling set(0) needs the city list to have at least one entry.
        categories.set(0, getResources().getString(R.string.noSelection));

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, categories);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The first selection event after an adapter is attached is only recorded, so the
            // fields are not filled until the user actually picks a city.
            private Adapter initializedAdapter = null;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // skip the initial selection event fired when the adapter is attached
                if (initializedAdapter != parent.getAdapter()) {
                    initializedAdapter = parent.getAdapter();
                    return;
                }

                spinnerIndex = pos;
                // "%8.6f" gives six decimals, so 45.5 is shown as "45.500000", or "45,500000" in a
                // comma locale, which the parser on OK accepts back.
                csETlat.setText(String.format(Utils.getCurrentLocale(getContext()),
                        "%8.6f", globalInstance.getCityLocationArray().get(spinnerIndex).getLatitude())
                );
                csETlong.setText(String.format(Utils.getCurrentLocale(getContext()),
                        "%8.6f", globalInstance.getCityLocationArray().get(spinnerIndex).getLongitude())
                );

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        builder.setView(view)
                // Add action buttons
                .setPositiveButton("OK", null)
                .setNegativeButton(getResources().getString(R.string.cancelButton), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel() also ends up in onCancel below, so turnLocationSwitchOff is
                        // called from both places.
                        dialog.cancel();
                        ((SettingsFragment)(getActivity().getSupportFragmentManager().findFragmentByTag("settings"))).turnLocationSwitchOff();
                    }
                });
        final AlertDialog dialog = builder.create();
        dialog.show();

        // Override the positive button listener so the dialog is only dismissed on valid input.
        Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lat = csETlat.getText().toString();
                String longi = csETlong.getText().toString();

                // When both fields are empty, one general error is shown; otherwise latitude is
                // checked before longitude and only the first failure is reported.
                if (lat.length() == 0 && longi.length() == 0) {
                    Log.d("TAG",lat + " " + longi);
                    Toast toast = Toast.makeText(getContext(), getResources().getString(R.string.cityDialogErr1), Toast.LENGTH_LONG);
                    toast.show();
                } else if (lat.length() == 0 || Utils.isNonNumeric(lat)) {
                    Toast toast = Toast.makeText(getContext(), getResources().getString(R.string.cityDialogErrLat), Toast.LENGTH_LONG);
                    toast.show();
                } else if (longi.length() == 0 || Utils.isNonNumeric(longi)) {
                    Toast toast = Toast.makeText(getContext(), getResources().getString(R.string.cityDialogErrLong), Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    try {
                        NumberFormat format = NumberFormat.getInstance(Utils.getCurrentLocale(getContext()));
                        // Both values go through the same locale NumberFormat, so "-75,7" in a
                        // comma locale gives -75.7. A throw from any step in this block, not only
                        // from parsing, shows the combined lat/long error and keeps the dialog
                        // open.
                        Number number = format.parse(lat);
                        double latitude = number.doubleValue();
                        number = format.parse(longi);
                        double longitude = number.doubleValue();
                        // The location is stored first, then the file is written, then
                        // recomputeForNewLocation runs, and finally the settings subtitle is
                        // updated.
                        globalInstance.setMyLocation(latitude, longitude);
                        Utils.writeToFile(getContext(),"nickelNavigatorData.txt");
                        globalInstance.recomputeForNewLocation(getContext());
                        ((SettingsFragment)(getActivity().getSupportFragmentManager().findFragmentByTag("settings"))).setLocationSubtitle();
                        dialog.dismiss();
                    } catch (Exception err) {
                        Toast toast = Toast.makeText(getContext(), getResources().getString(R.string.cityDialogErrLatLong), Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            }
        });
        // Tapping outside no longer cancels the dialog; Back still does, and that goes through
        // onCancel.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Covers cancelling with Back, so the location switch is turned off just as it is by the
     * Cancel button.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Back cancels the dialog too, and switches location off as Cancel does.
        ((SettingsFragment)(getActivity().getSupportFragmentManager().findFragmentByTag("settings"))).turnLocationSwitchOff();
    }
}
