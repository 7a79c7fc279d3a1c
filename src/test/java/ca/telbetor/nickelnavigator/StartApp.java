/*
 * Launches MainActivity under Robolectric with the intent a launcher sends, then prints the
 * activity title, the title of each navigation drawer item, and either the empty-logbook text or
 * each logbook day's title and subtitle. Nothing is asserted; output only goes to standard output.
 */
package ca.telbetor.nickelnavigator;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android's launcher would, under Robolectric, and prints what the first screen
 * shows. Not part of the tests; run it with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() carries the activity through creation to the resumed, visible state, so its
        // views and drawer menu exist before they are read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        System.out.println("Title: " + activity.getTitle());
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            System.out.println("Drawer: " + drawer.getItem(i).getTitle());
        }
        ListView days = activity.findViewById(R.id.log_list);
        // The empty-logbook text is printed only when the list has no rows; otherwise the loop
        // below prints one line per day.
        if (days.getCount() == 0) {
            System.out.println(((TextView) activity.findViewById(R.id.emptyLogbook)).getText());
        }
        for (int i = 0; i < days.getCount(); i++) {
            // Passing null as the recycled view makes the adapter build a fresh row for each
            // position, independent of which rows the ListView has laid out.
            View row = days.getAdapter().getView(i, null, days);
            System.out.println("Day: " + ((TextView) row.findViewById(R.id.titleText_log)).getText()
                    + " (" + ((TextView) row.findViewById(R.id.subtitleText_log)).getText() + ")");
        }
    }
}
