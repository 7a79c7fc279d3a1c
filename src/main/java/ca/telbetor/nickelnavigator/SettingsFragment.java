/*
 * Runs the settings screen for units, location, resetting food favourites and serving sizes, and
 * importing and exporting saved data. Switching location on asks the fused location client for a
 * single low-power fix. It also schedules a check 2000 ms later that opens the city selection
 * dialog if no location has been stored by then. Switching it off cancels that check, stores -1,
 * -1 as the location and recomputes. A stored latitude of -1 marks an unset location; it sets the
 * switch's first state and decides whether the delayed check shows a dialog. onPause stops
 * location updates and holds the pending check, and onResume posts it again.
 */
package ca.telbetor.nickelnavigator;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Log tag for the location switch and its recomputation.
     */
    private String TAG = "locationSettings";
    /**
     * Set only when a location request is made; stopLocationUpdates skips removal while it is
     * still null.
     */
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    // The delayed check for a location, while it waits; it is held off while the screen is paused.
    private final Handler locationCheckHandler = new Handler();
    /**
     * Non-null from the time a check is scheduled until it runs or the switch is turned off;
     * onResume uses this to know a check is still waiting.
     */
    private Runnable locationCheck;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // PreferenceFragmentCompat's onCreate calls onCreatePreferences, so the findPreference
        // lookups below can find the loaded preferences.
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            getActivity().setTitle(getResources().getString(R.string.settingsTitle));
        }

        CheckBoxPreference unitCheckbox = findPreference("unitCheckbox");
        unitCheckbox.setIconSpaceReserved(false);

        final SwitchPreference locationSwitch = findPreference("locationSwitch");

        if (locationSwitch != null) {
            locationSwitch.setIconSpaceReserved(false);

            // The switch shows on only when a location is stored, whatever value it last held.
            if (GlobalSingleton.getInstance(getContext()).getMyLocation().getLatitude() == -1) {
                // a latitude of -1 marks an unset location
                locationSwitch.setChecked(false);
            } else {
                locationSwitch.setChecked(true);
            }
            locationSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(final Preference preference, Object newValue) {
                    // While a fix is being sought, the summary shows the "getting location" text
                    // until setLocationSubtitle replaces it with coordinates.
                    boolean switchedOn = (boolean) newValue;
                    if (switchedOn) {
                        locationSwitch.setSummaryOn(getResources().getString(R.string.gettingLocation));
                        getNewLocation();
                    } else {
                        Log.d(TAG, "starting");
                        turnOffLocation();
                        Log.d(TAG, "done");
                    }

                    // Returning true accepts the change, so the switch keeps its new state.
                    return true;
                }
            });
        }
        // Shows coordinates only if the switch is on.
        setLocationSubtitle();

        // Look up the reset button

        Preference btnResetFF = findPreference("resetFoodFavesButton");
        btnResetFF.setIconSpaceReserved(false);

        btnResetFF.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // Only the OK button resets the favourites; cancel just closes the dialog.
                new AlertDialog.Builder(requireActivity())
                        .setMessage(getResources().getString(R.string.resetFFquery))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                GlobalSingleton.getInstance(getContext()).resetFoodFaves();

                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancelButton), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .show();
                return true;
            }
        });

        // Look up the reset button
        Preference btnResetSS = findPreference("resetServingSizesButton");
        btnResetSS.setIconSpaceReserved(false);

        btnResetSS.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                new AlertDialog.Builder(requireActivity())
                        .setMessage(getResources().getString(R.string.resetSSquery))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Reset from the resources file

                                GlobalSingleton.getInstance(getContext()).setServingSizeArrays(getContext());
                                // Saves the reloaded sizes to the same main data file that the
                                // servings screen writes after an edit.
                                Utils.writeToFile(getContext(), "nickelNavigatorData.txt");  // save the reset servings


                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancelButton), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .show();
                return true;
            }
        });

        Preference btnImport = findPreference("importButton");
        btnImport.setIconSpaceReserved(false);
        btnImport.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // This reads the same file name that the export button writes. The toast tells
                // whether the whole file was read.
                boolean imported = GlobalSingleton.getInstance(getContext()).readFromFile(getContext(), "savedData.txt");
                // Re-weights the averages for the imported location and saves the imported data.
                GlobalSingleton.getInstance(getContext()).recomputeForNewLocation(getContext());
                // The recompute above runs whether or not the import succeeded; only the toast
                // text differs.
                Toast.makeText(getContext(), imported ? "Saved data imported" : "Saved data could not be imported", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        Preference btnExport = findPreference("exportButton");
        btnExport.setIconSpaceReserved(false);
        btnExport.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {

                // A message appears only on success; a failed export shows nothing.
                if (Utils.writeToFile(getContext(), "savedData.txt")) {
                    Toast.makeText(getContext(), "Saved data exported", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

    }



    private void turnOffLocation() {
        // A check still waiting would offer the cities after the switch is off.
        locationCheckHandler.removeCallbacks(locationCheck);
        locationCheck = null;
        // Posting defers the reset and recomputation until after the preference change listener
        // has returned.
        final Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "starting computations");
                GlobalSingleton.getInstance(getContext()).setMyLocation(-1.0, -1.0);  // invalid location values: -1, -1
                // Recomputes the averages for the now unset location.
                GlobalSingleton.getInstance(getContext()).recomputeForNewLocation(getContext());
                Log.d(TAG, "done computations");
            }
        });
    }


    /**
     * Either requests a fix or, when location is off or not permitted, opens the city selection
     * dialog with the location prompt text.
     */
    private void getNewLocation() {
        Log.d("Settings", "getNewLocation");
        if (getActivity() == null) {
            Log.d("getNewLocation", "Activity is null");
            return;
        }

        // Both device location must be on and coarse location permission granted before a fix is
        // requested.
        if (isLocationEnabled(getActivity()) && checkPermissions()) {
            Log.d("getNewLocation", "Permission granted, get a location");
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());

            // At most one update is asked for, at low power, and the request expires after 2000
            // ms, the same wait as the delayed check below.
            final LocationRequest locationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_LOW_POWER)
                    .setExpirationDuration(2000)
                    .setNumUpdates(1);

            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    Log.d("getNewLocation", "result found, in location callback");
                    if (locationResult == null) {
                        Log.d("getNewLocation", "No location found!");
                        return;
                    }

                    // Each location returned is stored in turn, so the last one stays, and each
                    // posts its own recompute.
                    for (Location location : locationResult.getLocations()) {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();

                        GlobalSingleton.getInstance(getContext()).setMyLocation(latitude, longitude);
                        setLocationSubtitle();
                        final Handler mHandler = new Handler();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("locationRequest", "recomputing in runnable");
                                GlobalSingleton.getInstance(getContext()).recomputeForNewLocation(getContext());
                            }
                        });
                    }
                }
            };
            // With a null looper, the callback runs on the looper of the calling thread.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
            locationCheck = new Runnable() {  // put up a message if we can't find a location after a period of time
                @Override
                public void run() {
                    Log.d("locationRequest", "Running Handler");
                    // Cleared first so that a later onResume does not post a check that has
                    // already run.
                    locationCheck = null;
                    // A latitude still at -1 after the wait means no fix was stored.
                    if (GlobalSingleton.getInstance(getContext()).getMyLocation().getLatitude() == -1) {
                        // If the fragment is detached by then, no dialog is shown.
                        if (getActivity() == null) {
                            return;
                        }
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        String locationNotFoundString = getResources().getString(R.string.locationPopupNotFound);
                        CitySelectionDialogFragment csd = CitySelectionDialogFragment.newInstance(locationNotFoundString);
                        csd.show(fm, "fragment_select_city_dialog");
                    }
                }
            };
            locationCheckHandler.postDelayed(locationCheck, 2000 /*ms*/);

        } else {  // location disabled or permission not granted

            // Here the dialog opens at once, with the prompt text instead of the not-found text.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            String locationPopupString = getResources().getString(R.string.locationPopup);
            CitySelectionDialogFragment csd = CitySelectionDialogFragment.newInstance(locationPopupString);
            csd.show(fm, "fragment_select_city_dialog");
        }
    }

    /**
     * Uses LocationManager from API 28, the LOCATION_MODE setting from API 19, and the
     * allowed-providers string below that.
     */
    private static boolean isLocationEnabled(Context context) {
        int locationMode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.i("isLocationEnabled", "Using LocationManager for sdk>=28");
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isLocationEnabled();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // A missing LOCATION_MODE setting counts as location off.
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            // Below API 19, any allowed location provider counts as enabled.
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * setChecked does not call the change listener, so unchecking here does not run
     * turnOffLocation or change the stored location.
     */
    public void turnLocationSwitchOff() {

        SwitchPreference locSwitch = findPreference("locationSwitch");
        if (locSwitch != null) {
            if (locSwitch.isChecked()) {
                locSwitch.setChecked(false);
            }
        }
    }


    /**
     * Formats each coordinate with three decimals, so a latitude of 45.42153 shows as "45.422";
     * the summary is set only while the switch is on.
     */
    public void setLocationSubtitle() {
        // Returns early when detached, since the location callback can call this after the
        // fragment has left its activity.
        if (getContext() == null) {
            return;
        }
        String myLat = String.format(Utils.getCurrentLocale(getContext()), "%5.3f", GlobalSingleton.getInstance(getContext()).getMyLocation().getLatitude());
        String myLong = String.format(Utils.getCurrentLocale(getContext()), "%5.3f", GlobalSingleton.getInstance(getContext()).getMyLocation().getLongitude());
        SwitchPreference locSwitch = findPreference("locationSwitch");
        if (locSwitch != null) {
            if (locSwitch.isChecked()) {
                locSwitch.setSummaryOn(getResources().getString(R.string.latitude) + myLat + "\n" + getResources().getString(R.string.longitude) + myLong);
            }
        }
    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping updates here means a fix arriving while paused is not delivered.
        stopLocationUpdates();
        // locationCheck is kept, so onResume posts it again with a full 2000 ms wait.
        locationCheckHandler.removeCallbacks(locationCheck);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A check that a pause held off runs again, after the same wait.
        if (locationCheck != null) {
            locationCheckHandler.postDelayed(locationCheck, 2000 /*ms*/);
        }
    }

    private void stopLocationUpdates() {
        if (fusedLocationClient != null) {
            // Removes the same callback that getNewLocation registered.
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    private boolean checkPermissions() {
        // Only coarse location permission is checked.
        int res = ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
        return res == PackageManager.PERMISSION_GRANTED;
    }


}
