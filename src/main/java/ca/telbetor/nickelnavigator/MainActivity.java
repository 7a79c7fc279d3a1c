package ca.telbetor.nickelnavigator;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Hosts the navigation drawer and shows one fragment at a time in clcontent, tagged by section. It
 * also refreshes the bundled database on first run or a version change.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Each section's fragment is tagged with its value, and onCreate restores the section by it.
     */
    private static final String TAG_FOODLOG = "foodlog", TAG_SERVINGS = "servings",
                                TAG_LOOKUP = "lookup", TAG_SETTINGS = "settings",
                                TAG_CREDITS = "credits", TAG_INSTRUCTIONS = "instructions";
    /**
     * Static, so the chosen section outlives activity recreation; in a new process it returns to
     * the food log, or to the section that the restored activity shows.
     */
    private static String CURRENT_TAG = TAG_FOODLOG;
    private static final String DB_FILE_NAME = "nickelInFoods.db";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //Set up Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Drawer
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //Handle orientation changes to avoid pointless redraw of everything
        if (getSupportFragmentManager().findFragmentById(R.id.clcontent) == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            switch (CURRENT_TAG) {
                case TAG_FOODLOG:
                    transaction.replace(R.id.clcontent, LogEntryFragment.newInstance(), CURRENT_TAG).commit();
                    break;
                case TAG_SERVINGS:
                    transaction.replace(R.id.clcontent, ServingsFragment.newInstance(), CURRENT_TAG).commit();
                    break;
                case TAG_LOOKUP:
                    transaction.replace(R.id.clcontent, BrowseFragment.newInstance(), CURRENT_TAG).commit();
                    break;
                case TAG_SETTINGS:
                    transaction.replace(R.id.clcontent, SettingsFragment.newInstance(), CURRENT_TAG).commit();
                    break;
                case TAG_INSTRUCTIONS:
                    transaction.replace(R.id.clcontent, InstructionsFragment.newInstance(), CURRENT_TAG).commit();
                    break;
                case TAG_CREDITS:
                    transaction.replace(R.id.clcontent, CreditsFragment.newInstance(), CURRENT_TAG).commit();
                    break;
            }
        } else {
            // The section restored, in a new process too, is the one shown.
            CURRENT_TAG = getSupportFragmentManager().findFragmentById(R.id.clcontent).getTag();
        }

        //Check version and copy database file up if needed (new install or new version)
        String versionName = getVersionName();
        // Both the preferences file and the key are named "VERSION".
        SharedPreferences prefs = getSharedPreferences("VERSION", MODE_PRIVATE);
        String savedVersion = prefs.getString("VERSION", "");
        Log.d("VERSION", "Saved "+ savedVersion + " New " + versionName);
        // An empty saved value means first run and a different value means a new version. Both
        // overwrite the database with the asset copy.
        boolean copied = true;
        if (savedVersion.length() == 0) {
            copied = startDBCopy();
        }
        else if (!savedVersion.equals(versionName)) {
            Log.d("init", versionName + " does not equal " + savedVersion );
            copied = startDBCopy();
        }
        //update the version, only once the copy has succeeded, so a failed copy is tried again
        if (copied) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("VERSION", versionName);
            editor.apply();
        }

    }

    private String getVersionName() {
        String version;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The "Version: " prefix is part of the stored and compared string.
            version = "Version: " + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = null;
        }
        return version;
    }

    /**
     * Replaces databases/nickelInFoods.db under the app data directory with the copy bundled in
     * assets. Returns false when the copy failed.
     */
    private boolean startDBCopy() {
        // create dir /data/data/APP_PACKAGE/databases
        try {
            File folder = new File(getApplicationInfo().dataDir + "/databases");
            if (folder.exists()) {
                //Delete old database.
                boolean deleted = deleteDatabase(folder + "/" + DB_FILE_NAME);
                if (deleted) { Log.d("DB", "Database deleted"); }
            } else {
                //create empty file.
                boolean mkdirsuccess = folder.mkdirs();
                if (mkdirsuccess) { Log.d("DB", "Directory created"); }
                boolean isNew = folder.createNewFile();
                if (isNew) { Log.d("DB", "File did not exist and has been created"); }
            }
            AssetManager assetManager = getAssets();

            // open database from assets folder
            // FileOutputStream truncates any existing file, so the asset fully replaces old
            // contents. Both streams are closed whether or not the copy succeeds.
            try (InputStream in = assetManager.open(DB_FILE_NAME);
                 OutputStream out = new FileOutputStream(folder + "/" + DB_FILE_NAME)) {
                copyDB(in, out);
            }
            Log.d("DB", "Database copied");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies in 1024-byte chunks until read reports end of stream, then closes both streams.
     * Callers must not reuse them.
     */
    private void copyDB(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Write inputStream to outputStream...
        byte[] buffer = new byte[1024];
        int length;
        while ((length = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, length);
        }
        outputStream.flush();
        outputStream.close();
        inputStream.close();
    }

    @Override
    public void onBackPressed() {
        //Close the drawer if it's open or exit the app.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        //Handle navigation view item clicks here - check to make sure fragments weren't just
        //involved in an orientation change.
        int id = item.getItemId();
        if (id == R.id.nav_foodlog) {
            // Selecting the section already shown does nothing, so its fragment is not rebuilt.
            if (!CURRENT_TAG.equals(TAG_FOODLOG)) {
                CURRENT_TAG = TAG_FOODLOG;
                transaction.replace(R.id.clcontent, LogEntryFragment.newInstance(), CURRENT_TAG).commit();
            }
        } else if (id == R.id.nav_servings) {
            if (!CURRENT_TAG.equals(TAG_SERVINGS)) {
                CURRENT_TAG = TAG_SERVINGS;
                transaction.replace(R.id.clcontent, ServingsFragment.newInstance(), CURRENT_TAG).commit();
            }
        } else if (id == R.id.nav_lookup) {
            if (!CURRENT_TAG.equals(TAG_LOOKUP)) {
                CURRENT_TAG = TAG_LOOKUP;
                transaction.replace(R.id.clcontent, BrowseFragment.newInstance(), CURRENT_TAG).commit();
            }
        } else if (id == R.id.nav_settings) {
            if (!CURRENT_TAG.equals(TAG_SETTINGS)) {
                CURRENT_TAG = TAG_SETTINGS;
                transaction.replace(R.id.clcontent, SettingsFragment.newInstance(), CURRENT_TAG).commit();
            }
        } else if (id == R.id.nav_instructions) {
            if (!CURRENT_TAG.equals(TAG_INSTRUCTIONS)) {
                CURRENT_TAG = TAG_INSTRUCTIONS;
                transaction.replace(R.id.clcontent, InstructionsFragment.newInstance(), CURRENT_TAG).commit();
            }
        } else if (id == R.id.nav_credits) {
            if (!CURRENT_TAG.equals(TAG_CREDITS)) {
                CURRENT_TAG = TAG_CREDITS;
                transaction.replace(R.id.clcontent, CreditsFragment.newInstance(), CURRENT_TAG).commit();
            }
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer closes whichever item was picked, and returning true marks the item as
        // selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    //Handle the transfer of data between contextual activties and fragments.
    @SuppressWarnings("UnnecessaryReturnStatement")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results never reach the fragments.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Routing relies on the fragment with the matching tag being attached: the food log for 5,
        // the lookup for 4.
        if (requestCode == 5) { //Activity for Result receiver from LogEntryDetailsActivity
            //Send updated food entries back to the food log.
            LogEntryFragment fragment = (LogEntryFragment) getSupportFragmentManager().findFragmentByTag(TAG_FOODLOG);
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        else if (requestCode == 4) {
            //Send the result back to the lookup fragment.
            BrowseFragment fragment = (BrowseFragment) getSupportFragmentManager().findFragmentByTag(TAG_LOOKUP);
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
