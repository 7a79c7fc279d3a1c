/*
 * Helpers for Robolectric tests that drive the app through its real views. Before each test, two
 * static fields are reset by reflection, and then MainActivity is started. The helpers pick drawer
 * items, lay out list rows, press dialog buttons, hand intents and results between activities, and
 * record what a chart draws. Most of them end by idling the main looper, so that posted work such
 * as fragment commits and dialog dismissals has already run when the test asserts. waitFor is for
 * filters that publish from another thread, and it polls instead of idling once.
 */
package ca.telbetor.nickelnavigator;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.lang.reflect.Field;

/**
 * Every test starts the app from MainActivity with a fresh GlobalSingleton and the food log as
 * the chosen section; both are static in the app.
 */
public abstract class AppTestBase {

    @Before
    public void resetStaticState() throws Exception {
        // Clearing the singleton makes the next GlobalSingleton.getInstance build it again. Each
        // test, and each test that calls this method partway through, then sees the state loaded
        // from what was saved, not what the last test left in memory.
        setStatic(GlobalSingleton.class, "instance", null);
        // CURRENT_TAG is static, so it outlives a test; setting it back to "foodlog" makes each
        // new MainActivity open on the food log.
        setStatic(MainActivity.class, "CURRENT_TAG", "foodlog");
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on that exact class. setAccessible lets a
        // private field be written, and the null receiver works because the field is static.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static MainActivity startApp() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Picks a section from the navigation drawer. */
    static void open(MainActivity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        // A drawer action can post fragment transactions; idling runs them so the chosen section's
        // views exist before the caller looks them up.
        idle();
    }

    static void idle() {
        // Runs the tasks that are due now on the paused main looper; work posted with a delay
        // needs idleFor, as SettingsTest uses.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until a filter that works on its own thread has published. */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds. It returns quietly when time runs out,
        // so the assertion after the call is what fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    static View row(ListView list, int position) {
        // A ListView creates row views only when it is laid out. Laying it out 1080 wide and 5000
        // tall gives room for the rows these tests read to be attached as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        // getChildAt counts only attached children, so the adapter position is shifted by the
        // first visible position; with position 3 and first visible 0, child 3 is returned.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        // Depth first: returns the root itself if it matches, otherwise the first match in child
        // order, or null when nothing matches.
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the activity that the given activity started last, with the intent it was given. */
    static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        // peek leaves the intent queued, so finishAndReturn can still take it later with
        // getNextStartedActivity.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Finishes an activity started for a result and hands its result to the one that started it. */
    static void finishAndReturn(android.app.Activity started, android.app.Activity from) {
        started.finish();
        // getNextStartedActivity removes the starting intent from the queue, and receiveResult
        // uses that intent to find the request the result answers.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivity(),
                shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        idle();
    }

    static View child(ExpandableListView list, int group, int child) {
        list.expandGroup(group);
        // Asking the adapter for a child view with no view to reuse builds a fresh row, which
        // works even though the list itself is never laid out.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    static void click(ExpandableListView list, int group, int child) {
        list.expandGroup(group);
        // performItemClick needs the flat position, which counts every visible group header and
        // expanded child before this one.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(child(list, group, child), flat, child);
        idle();
    }

    /** Draws the explorer's chart on a canvas that records what is drawn. */
    static ShadowLegacyCanvas draw(ExplorerBarChart chart) {
        // The chart needs a nonzero size to draw anything. The shadow of a plain Canvas records
        // the rectangles and text drawn on it without any bitmap.
        chart.layout(0, 0, 1080, 1000);
        Canvas canvas = new Canvas();
        chart.draw(canvas);
        return Shadow.extract(canvas);
    }

    static String drawnText(ExplorerActivity explorer) {
        // The chart is the first child of the explorer's layout; the rows for its sources follow
        // it.
        ShadowLegacyCanvas drawn = draw((ExplorerBarChart) ((LinearLayout) explorer.findViewById(R.id.explorerLinearLayout)).getChildAt(0));
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            texts.append(drawn.getDrawnTextEvent(i).text).append('\n');
        }
        return texts.toString();
    }
}
