package ca.telbetor.nickelnavigator;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A Fragment subclass that displays the food log. This is the main view that allows the user to
 * add a new Log Entry (day).
 *
 */
@SuppressWarnings("unused")
public class LogEntryFragment extends Fragment {

	private LogEntryListAdapter logEntryListAdapter;
	private GlobalSingleton logEntriesInstance;

	// Required empty public constructor
	public LogEntryFragment() {}

	/**
	 * Use this factory method to create a new instance of this fragment.
	 *
	 * @return A new instance of fragment LogEntryFragment.
	 */
	@SuppressWarnings("SameReturnValue")
	public static LogEntryFragment newInstance() {
		return new LogEntryFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the title of this fragment
		getActivity().setTitle(getResources().getString(R.string.foodLogTitle));

		// Give API 19 and higher a menu item for printing the report
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			setHasOptionsMenu(true);
		}

		logEntriesInstance = GlobalSingleton.getInstance(getContext());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_log_entry, container, false);
		ListView logListView = view.findViewById(R.id.log_list);
		// The adapter wraps the live log entry list, so the add button appends to it and only
		// needs to notify.
		logEntryListAdapter = new LogEntryListAdapter(getActivity(), logEntriesInstance.getLogEntryArray());
		logListView.setAdapter(logEntryListAdapter);
		logListView.setEmptyView(view.findViewById(R.id.emptyLogbook));
		logListView.setLongClickable(true);

		FloatingActionButton fab = view.findViewById(R.id.fab_foodlog);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Weekday, day, month and year in a fixed Canadian locale, so titles do not follow
				// the device language.
				String timeLabels = new SimpleDateFormat("EEE, d MMM yyyy",
						Locale.CANADA).format(new Date());
				logEntriesInstance.getLogEntryArray().add(new LogEntry(timeLabels));
				logEntryListAdapter.notifyDataSetChanged();
				Utils.writeToFile(getContext(), "nickelNavigatorData.txt");
			}
		});
		return view;
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.printmenu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() != R.id.action_generate_summary) {
            return super.onOptionsItemSelected(item);
        }

        // With no entries, the tap is consumed but nothing opens.
        if(logEntriesInstance.getLogEntryArray().size() > 0){
            Intent intent = new Intent(getActivity(), PrintSummaryActivity.class);
            // Started through the host activity with request code 10, so the result is delivered
            // to the activity's onActivityResult.
            getActivity().startActivityForResult(intent, 10);
        }

        return true;
    }


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any RESULT_OK triggers a refresh, whatever the request code.
		if (resultCode == Activity.RESULT_OK) {
			// The log was changed, so refresh the list
			logEntryListAdapter.notifyDataSetChanged();
		}
	}
}
