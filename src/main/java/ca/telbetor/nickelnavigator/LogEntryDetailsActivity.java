/*
 * Shows and edits one day's log entry, chosen by the "POSITION" extra as an index into the shared
 * GlobalSingleton log array. The day's foods and then its notes are copied into one list,
 * myObjectArray, which FoodListAdapter displays; numberOfFoods marks the split, so lower positions
 * are foods and the rest are notes offset by numberOfFoods. Rows, the floating button and the
 * add-note menu item open AddFoodDialog or AddNoteDialog, passing a list position, or -1 for a new
 * item. The public do…Click methods apply a change to the shared entry, rebuild myObjectArray in
 * place, refresh the adapter, write the data file and set RESULT_OK.
 */
package ca.telbetor.nickelnavigator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class LogEntryDetailsActivity extends AppCompatActivity {

	/**
	 * This is the same list instance the adapter holds. It must be cleared and refilled rather
	 * than replaced, or the adapter would keep showing the old contents.
	 */
	private ArrayList<Object> myObjectArray;
    private FoodListAdapter foodListAdapter;
	/**
	 * Count of foods at the front of myObjectArray. It is the food/note boundary for view types,
	 * clicks, note edits and removals, so it must be recomputed whenever the food list changes.
	 */
	private int numberOfFoods;
	/**
	 * Index of the day in getLogEntryArray(), or -1 when the intent carried no "POSITION" extra.
	 */
	private int dayIndex;
	private GlobalSingleton globalInstance;
    /**
     * Read once in onCreate, so a settings change shows only after the activity is recreated.
     */
    private boolean unitsOz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log_entry_details);

        // Set up or inherit toolbar and turn the backward navigation arrow on
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Read the unit setting
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A false value, the default, means amounts are shown in grams.
        unitsOz = prefs.getBoolean("unitCheckbox", false);
		globalInstance = GlobalSingleton.getInstance(getApplicationContext());

		FloatingActionButton fab = findViewById(R.id.fab_dailyfoodlog);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Instantiate the dialog box (in fragment), using the factory method
				FragmentManager fm = getSupportFragmentManager();
                // A position of -1 matches the add branch of doPositiveFoodClick.
                AddFoodDialog addFoodDialog = AddFoodDialog.newInstance(-1, "", -1, globalInstance.getUniqueFoodNameArray());

				// Show the dialog.
				addFoodDialog.show(fm, "fragment_add_food_dialog");
			}
		});

        ListView listView = findViewById(R.id.food_list);
		Intent intent = getIntent();
        dayIndex = intent.getIntExtra("POSITION", -1);
        String dayTitle;

        if (dayIndex == -1) {
            Log.e("LogEntryDetailsActivity", "ERROR NO INDEX SENT FOR ITEM CLICKED!");
        }
        dayTitle = intent.getStringExtra("DAYTITLE");

		setTitle(dayTitle);

		// Populate the array with foods, and then notes for that day
		myObjectArray = new ArrayList<>(globalInstance.getLogEntryArray().get(dayIndex).getFoodArrayList());
		// Taken before the notes are appended, so it counts only foods. For example, 3 foods and 2
		// notes give foods at positions 0–2 and notes at 3–4.
		numberOfFoods = myObjectArray.size();

		// Add the notes, so that both the foods and notes for that day are in the same array.
		myObjectArray.addAll(globalInstance.getLogEntryArray().get(dayIndex).getNoteArrayList());

        // The adapter keeps a reference to myObjectArray, which is why later changes go through
        // regenerateMyObjectArray.
        foodListAdapter = new FoodListAdapter(this, myObjectArray);
        listView.setAdapter(foodListAdapter);
		// Shown while the adapter's isEmpty() is true, that is, when the day has no foods and no
		// notes.
		listView.setEmptyView(findViewById(R.id.empty));

		TextView dailyTotalTextView = findViewById(R.id.totalNi_textView);
        // The label is the string resource followed by the formatted day total. The same text is
        // rebuilt after food changes in doPositiveFoodClick and doRemoveClick.
        dailyTotalTextView.setText(getResources().getString(R.string.totalNickel) + Utils.ruleOfFours(getApplicationContext(), globalInstance.getLogEntryArray().get(dayIndex).getTotalNickel()));
		dailyTotalTextView.setBackgroundColor(Color.parseColor("#ffd0d0d0"));
	}

	
	/**
	 * Refills the shared list from the entry and resets numberOfFoods between adding foods and
	 * adding notes. Call it after any change to the entry's lists and before notifyDataSetChanged,
	 * or rows and the food/note split go stale.
	 */
	private void regenerateMyObjectArray() {
		myObjectArray.clear();
		myObjectArray.addAll(globalInstance.getLogEntryArray().get(dayIndex).getFoodArrayList());
		numberOfFoods = myObjectArray.size();    // food count
		myObjectArray.addAll(globalInstance.getLogEntryArray().get(dayIndex).getNoteArrayList());  // note count = difference
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.log_entry_details_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		FragmentManager fm = getSupportFragmentManager();

		// Only the add-note item is handled here; all other items are passed on.
		if (item.getItemId() != R.id.action_add_note) {
			return super.onOptionsItemSelected(item);
		}

		// -1 marks a new note, matching the add branch of doPositiveNoteClick.
		AddNoteDialog addNoteDialog = AddNoteDialog.newInstance(-1, "");
		addNoteDialog.show(fm, "fragment_add_note_dialog");

		return true;
	}

	
	/**
	 * Opens the matching dialog for a tapped row. A food is read at the list position itself, and
	 * a note at position minus numberOfFoods. The full list position goes to the dialog so the
	 * callbacks can apply the same offset.
	 */
	private void onItemClick(int position) {

		if (position < numberOfFoods){  // It's a food, not a note (since the array is sorted w/ foods first)
			Food foodInUse = globalInstance.getLogEntryArray().get(dayIndex).getFoodArrayList().get(position);

			// Instantiate the dialog box (in fragment), using the factory method
			FragmentManager fm = getSupportFragmentManager();
            // For a food, the list position equals its index in the entry's food list.
            AddFoodDialog addFoodDialog = AddFoodDialog.newInstance(position, foodInUse.getFoodName(), foodInUse.getAmount(), globalInstance.getUniqueFoodNameArray());

			// Show the dialog.
			addFoodDialog.show(fm, "fragment_add_food_dialog");
		} else {
			FragmentManager fm = getSupportFragmentManager();
			// For example, with 3 foods, list position 4 is note index 1.
			AddNoteDialog addNoteDialog = AddNoteDialog.newInstance(position, globalInstance.getLogEntryArray().get(dayIndex).getNoteArrayList().get(position - numberOfFoods));
			addNoteDialog.show(fm, "fragment_add_note_dialog");
			}

	}

	/**
	 * Appends a new or modifies an existing Food object in the food/note ListView.
	 * @param position Position of the food in the ListView, or -1 for a new food
	 * @param foodName Name of the food
	 * @param amount Amount of the food in grams.
	 */
	public void doPositiveFoodClick(int position, String foodName, float amount) {
		// Scales the food's weighted mean by amount/100, so a mean of 40 and 25 g gives 10.
		// foodName must be a key in the stats map, or get returns null and the call throws a
		// NullPointerException.
		float mean = globalInstance.getFoodStatsHashMap().get(foodName).getWeightedMean() * amount / 100f;

		// Read before any change so both branches adjust from the same starting total.
		float initialTotal = globalInstance.getLogEntryArray().get(dayIndex).getTotalNickel();
		if (position == -1){  // Add food
			Food food = new Food(foodName, amount, mean);
			globalInstance.getLogEntryArray().get(dayIndex).getFoodArrayList().add(food);
			globalInstance.getLogEntryArray().get(dayIndex).setTotalNickel(initialTotal + mean);
		} else {  // Edit food
			// The old mean is backed out and the new one added. For example, a total of 30, an old
			// mean of 10 and a new mean of 15 give 35.
			float changeToTotal = -1 *  globalInstance.getLogEntryArray().get(dayIndex).getFoodArrayList().get(position).getMean();
			globalInstance.getLogEntryArray().get(dayIndex).getFoodArrayList().get(position).setFoodName(foodName.trim());
			globalInstance.getLogEntryArray().get(dayIndex).getFoodArrayList().get(position).setAmount(amount);
			globalInstance.getLogEntryArray().get(dayIndex).getFoodArrayList().get(position).setMean(mean);
			globalInstance.getLogEntryArray().get(dayIndex).setTotalNickel(initialTotal + changeToTotal + mean);
		}
		// Rebuilt before notifying, so the adapter sees the new food and the new numberOfFoods.
		regenerateMyObjectArray();
		// Runs on both add and edit.
		GlobalSingleton.getInstance(getApplicationContext()).getFoodFaves().add(foodName);
		TextView tv = findViewById(R.id.totalNi_textView);
        tv.setText(getResources().getString(R.string.totalNickel) + Utils.ruleOfFours(getApplicationContext(), globalInstance.getLogEntryArray().get(dayIndex).getTotalNickel()));
		foodListAdapter.notifyDataSetChanged();

		// Saves the whole shared state after every change; all three edit methods use the same
		// file name.
		Utils.writeToFile(getApplicationContext(), "nickelNavigatorData.txt");

		// A caller that checks for RESULT_OK, as LogEntryFragment.onActivityResult does, refreshes
		// its list.
		setResult(Activity.RESULT_OK);
	}

	/**
	 * Appends a new or modifies an existing note in the food/note ListView.
	 * @param position Position of the note in the ListView, or -1 for a new note
	 * @param noteText Note text
	 */
	public void doPositiveNoteClick(int position, String noteText) {

		if (position == -1){  // Add note
			globalInstance.getLogEntryArray().get(dayIndex).getNoteArrayList().add(noteText); // Add a note to the array

		} else {  // Edit note
				// Turns the list position into a note index, for example position 5 with 3 foods
				// sets note 2.
				globalInstance.getLogEntryArray().get(dayIndex).getNoteArrayList().set(position-numberOfFoods, noteText);
		}
		// A note change leaves numberOfFoods as is, but the copied list still needs the new text.
		regenerateMyObjectArray();
		foodListAdapter.notifyDataSetChanged();

		Utils.writeToFile(getApplicationContext(), "nickelNavigatorData.txt");

		setResult(Activity.RESULT_OK);
	}

	/**
	 * Removes a food or note from the food/note ListView
	 * @param position Position of the item to be removed in the ListView
	 */
	public void doRemoveClick(int position) {

		if (position < numberOfFoods){  // It's a food, not a note (since the array is sorted w/ foods first)
			// The total is reduced by the food's mean before removal, while that food is still at
			// this index.
			float initialTotal = globalInstance.getLogEntryArray().get(dayIndex).getTotalNickel();
			globalInstance.getLogEntryArray().get(dayIndex).setTotalNickel(initialTotal - globalInstance.getLogEntryArray().get(dayIndex).getFoodArrayList().get(position).getMean());
			// ArrayList.remove(int) removes by index, and the later foods shift down by one.
			globalInstance.getLogEntryArray().get(dayIndex).getFoodArrayList().remove(position); // Remove the food
			TextView tv = findViewById(R.id.totalNi_textView);
            tv.setText(getResources().getString(R.string.totalNickel) + Utils.ruleOfFours(getApplicationContext(), globalInstance.getLogEntryArray().get(dayIndex).getTotalNickel()));
		} else {  // It's a note
			// Also removal by index, offset past the foods.
			globalInstance.getLogEntryArray().get(dayIndex).getNoteArrayList().remove(position - numberOfFoods);
        }
		// Recomputes numberOfFoods after a food is removed; without it, the first note would still
		// be treated as a food.
		regenerateMyObjectArray();
		foodListAdapter.notifyDataSetChanged();

		Utils.writeToFile(getApplicationContext(), "nickelNavigatorData.txt");

		setResult(Activity.RESULT_OK);
	}

	public void doCancelClick() {
		// Cancel changes nothing, so it leaves the result of any earlier change as it is.
	}

    /**
     * Draws food rows and note rows from the activity's mixed list. The row type depends on the
     * activity's numberOfFoods, so the data must hold all foods before all notes.
     */
    class FoodListAdapter extends BaseAdapter implements View.OnClickListener {

        private static final int TYPE_FOOD = 0;
        private static final int TYPE_NOTE = 1;
        /**
         * Two view types let ListView recycle food rows and note rows separately, so a convertView
         * passed to getView always matches the row's type.
         */
        private static final int TYPE_MAX_COUNT = TYPE_NOTE + 1;

        private final LayoutInflater inflater;
        private final ArrayList data;
        private final Activity activity;

        FoodListAdapter(Activity a, ArrayList d) {
            activity = a;
            data = d;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
        }

        @Override
        public int getCount() {
            // The same as data.size(), since a size is never negative.
            return (data.size() <= 0) ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the row object; getView reads the data list directly.
            return position;
        }

        @Override
        public boolean isEmpty() {
            return (data.size() <= 0);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Uses the activity's current numberOfFoods, which regenerateMyObjectArray keeps up to
            // date.
            return position < numberOfFoods ? TYPE_FOOD : TYPE_NOTE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            int type = getItemViewType(position);

            // A new row is inflated for its type, and its text views are cached in a ViewHolder
            // set as the tag. Recycled rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                switch (type) {
                    case TYPE_FOOD:

                        convertView = inflater.inflate(R.layout.food_row, parent, false);
                        holder.fnText = convertView.findViewById(R.id.fnText);
                        holder.aText = convertView.findViewById(R.id.amtText);
                        holder.niText = convertView.findViewById(R.id.niText);

                        break;

                    case TYPE_NOTE:

                        convertView = inflater.inflate(R.layout.note_row, parent, false);
                        holder.fnText = convertView.findViewById(R.id.fnText);

                        break;

                    default:

                        Log.e("ACK", "No type defined");
                        break;
                }

                convertView.setTag(holder);
            }

            else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (data.size() <= 0) {
                holder.fnText.setText("No Data");
            }

            else {
                switch (type) {
                    case TYPE_FOOD:
                        Food currentFood = (Food) data.get(position);

                        holder.fnText.setText(currentFood.getFoodName());

                        // A negative amount shows a blank field.
                        if (currentFood.getAmount() >= 0) {
                            float amount = currentFood.getAmount();
                            // In ounces, values below 0.1 oz get two decimals and others get one.
                            // In grams, values below 1 g get one decimal and others get none, so
                            // 0.5 g shows "0.5 g" and 250 g shows "250 g". The locale from Utils
                            // sets the decimal separator.
                            String amtText = unitsOz?
                                    (Utils.g2oz(amount) < 0.1f ?
                                            String.format(Utils.getCurrentLocale(activity.getApplicationContext()), "%3.2f", Utils.g2oz(amount)) + " oz" :
                                            String.format(Utils.getCurrentLocale(activity.getApplicationContext()), "%3.1f", Utils.g2oz(amount)) + " oz") :
                                    (amount < 1f ?
                                            String.format(Utils.getCurrentLocale(activity.getApplicationContext()), "%3.1f", amount) + " g" :
                                            String.format(Utils.getCurrentLocale(activity.getApplicationContext()), "%1.0f", amount) + " g");
                            holder.aText.setText(amtText);
                        }
                        else {
                            holder.aText.setText("");
                        }
                        if (currentFood.getMean() >= 0) {
                            float mean = currentFood.getMean();
                            // Shown with one decimal and a micrograms suffix.
                            String meanText = String.format(Utils.getCurrentLocale(activity.getApplicationContext()), "%3.1f", mean) + " \u03bcg";
                            holder.niText.setText(meanText);
                        }
                        else {
                            holder.niText.setText("");
                        }

                        break;

                    case TYPE_NOTE:
                        String currentNote = (String)data.get(position);

                        holder.fnText.setText(currentNote);

                        break;
                }

                // A fresh listener is set on every bind, so a recycled row reports its current
                // position rather than an old one.
                convertView.setOnClickListener(new OnItemClickListener(position));
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            Log.v("CustomAdapter", "=====Row button clicked=====");
        }


        /**
         * This class listens for clicks on each individual row in the food/note list.
         *
         */
        private class OnItemClickListener implements View.OnClickListener {
            /**
             * Fixed when the row is bound; it stays correct because each data change triggers
             * notifyDataSetChanged and a rebind.
             */
            private final int mPosition;

            OnItemClickListener(int position) {
                mPosition = position;
            }

            /**
             * Casts back to LogEntryDetailsActivity to reach its private onItemClick, so the
             * adapter must be built with that activity.
             */
            @Override
            public void onClick(View arg0) {
                ((LogEntryDetailsActivity)activity).onItemClick(mPosition);
            }
        }

        /**
         * This view holder class stores the text views that appear in each row within
         * the food/note list. Note rows only use fnText.
         *
         */
        private class ViewHolder {
            /**
             * In note rows, aText and niText stay null.
             */
            TextView fnText, aText, niText;
        }

    }
}
