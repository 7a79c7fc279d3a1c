/*
 * Lists the serving sizes held in the shared GlobalSingleton list and lets the user edit one at a
 * time. Each amount is shown in grams or ounces, chosen by the "unitCheckbox" preference. Typing
 * in the search box narrows the rows. The adapter keeps two references: ssFilterList is the full
 * list and data is the list now shown, which the filter swaps. Tapping a row finds that row's
 * index in the full list by its description and opens a ServingSizeDialogFragment for it. When
 * that dialog continues, the list is redrawn and the data file is written again.
 */
package ca.telbetor.nickelnavigator;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;

public class ServingsFragment extends Fragment {

    /**
     * Created in onCreateView, so saveServings and the search listener rely on onCreateView having
     * run before they fire.
     */
    private ServingSizeListAdapter servSizeListAdapter;
    /**
     * Read once in onCreate, so a change to the units preference shows only when this fragment is
     * created again.
     */
    private boolean unitsOz;
    /**
     * One listener is shared by every dialog opened from a row and by a dialog found again after
     * recreation, so each of them refreshes this fragment's adapter.
     */
    private final ServingSizeDialogFragment.OnContinueCancelClick saveServings = new ServingSizeDialogFragment.OnContinueCancelClick() {
        @Override
        public void onContinueClicked() {
            // Redraws the rows with the edited size before the whole data set is saved.
            servSizeListAdapter.notifyDataSetChanged();
            Utils.writeToFile(getContext(), "nickelNavigatorData.txt");  // save the new servings
        }
    };

    public static ServingsFragment newInstance() {
        return new ServingsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(getResources().getString(R.string.servingSizesTitle));
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Without a stored value, false is used, which means amounts are shown in grams.
        unitsOz = sharedPreferences.getBoolean("unitCheckbox", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_servings, container, false);

        ListView listView = view.findViewById(R.id.serving_size_list);

        // The adapter works directly on the singleton's list, so edits made through the dialog
        // show here after notifyDataSetChanged.
        servSizeListAdapter = new ServingSizeListAdapter(getActivity(), GlobalSingleton.getInstance(getContext()).getServingSizeArray());
        listView.setAdapter(servSizeListAdapter);
        // A serving size dialog recreated with the screen (after a rotation) gets its listener back.
        ServingSizeDialogFragment shownDialog = (ServingSizeDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("fragment_serving_size_dialog");
        if (shownDialog != null) {
            shownDialog.setOnContinueCancelClick(saveServings);
        }

        SearchView searchView = view.findViewById(R.id.txt_search_ss);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filter runs performFiltering off the UI thread and then publishResults on it, so
                // the list updates after each keystroke.
                servSizeListAdapter.getFilter().filter(s);
                return true;
            }
        });

        return view;
    }


    class ServingSizeListAdapter extends BaseAdapter implements Filterable, android.view.View.OnClickListener {

        private final Activity activity;
        private final LayoutInflater inflater;
        /**
         * This is the same list object passed as d, not a copy; every search is matched against
         * it, whatever is shown now.
         */
        private final ArrayList ssFilterList;
        /**
         * Starts as the full list, and is then replaced by each filter result.
         */
        private ArrayList data;

        ServingSizeListAdapter(Activity a, ArrayList d) {
            activity = a;
            data = d;
            ssFilterList = d;  // need this for filtering the list
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            getFilter();

        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position) {
            // The id is the position in the list now shown, so it changes when a filter is
            // applied.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // New rows are inflated once and keep their TextViews in a ViewHolder tag; recycled
            // rows reuse them.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.serving_size_row, parent, false);
                holder = new ViewHolder();

                holder.titleText = convertView.findViewById(R.id.titleText_ss);
                holder.amountText = convertView.findViewById(R.id.amtText_ss);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (data.size() <= 0) {
                holder.titleText.setText("No Data");

            } else {
                // get data from arrayList
                ServingSize ss = (ServingSize) data.get(position);
                holder.titleText.setText(ss.getClassDescription());
                String amtText;
                float serving = ss.getServingSize();

                // Values under 0.1 get two decimals and others get one, so 0.05 g shows as "0.05
                // g" and 12.34 g as "12.3 g"; in ounces, the value returned by Utils.g2oz is
                // tested the same way.
                if (unitsOz) {
                    if (Utils.g2oz(serving) < 0.1F) {
                        amtText = String.format(Utils.getCurrentLocale(activity.getApplicationContext()), "%3.2f", Utils.g2oz(serving)) + " oz";
                    } else {
                        amtText = String.format(Utils.getCurrentLocale(activity.getApplicationContext()), "%3.1f", Utils.g2oz(serving)) + " oz";
                    }
                } else {
                    if (serving < 0.1F) {
                        amtText = String.format(Utils.getCurrentLocale(activity.getApplicationContext()), "%3.2f", serving) + " g";
                    } else {
                        amtText = String.format(Utils.getCurrentLocale(activity.getApplicationContext()), "%3.1f", serving) + " g";
                    }
                }
                holder.amountText.setText(amtText);

                // A fresh listener is set on each bind because recycled rows move to new
                // positions.
                convertView.setOnClickListener(new OnItemClickListener(position));
            }

            return convertView;
        }


        private class OnItemClickListener implements View.OnClickListener {
            private final int mPosition;

            OnItemClickListener(int position) {
                mPosition = position;
            }

            @Override
            public void onClick(View arg0) {

                // The title text is read from the clicked row, because a position in the filtered
                // list is not the index in the full list.
                TextView titleView = arg0.findViewById(R.id.titleText_ss);
                String nutrientClassDescription = titleView.getText().toString();

                // If a row sits at position 0 of a filtered list but at index 5 of the full list,
                // the dialog receives 5.
                int selectionPosition = findSelection(nutrientClassDescription);
                FragmentManager fm =
                        ((FragmentActivity) activity).getSupportFragmentManager();
                ServingSizeDialogFragment sd = ServingSizeDialogFragment.newInstance(selectionPosition);

                // The listener is set before show, so the dialog's continue action can redraw and
                // save.
                sd.setOnContinueCancelClick(saveServings);

                sd.show(fm, "fragment_serving_size_dialog");
            }

        }

        /**
         * Returns the index of the first entry whose description equals fText exactly, or -1 and
         * an error log when no entry matches.
         */
        private int findSelection(String fText) {
            int viewPos;
            for (viewPos = 0; viewPos < GlobalSingleton.getInstance(activity.getApplicationContext()).getServingSizeArray().size(); viewPos++) {
                ServingSize ss = (ServingSize) ssFilterList.get(viewPos);
                if (ss.getClassDescription().equals(fText)) {
                    return viewPos;
                }
            }
            Log.e("findselection", "findSelection returned invalid position!!!");
            return -1;
        }

        private class ViewHolder {
            TextView titleText;
            TextView amountText;
        }

        /**
         * Built lazily and reused, so every call to getFilter returns the same filter.
         */
        @SuppressWarnings("unchecked")
        private ValueFilter valueFilter;

        @Override
        public Filter getFilter() {
            if (valueFilter == null) {
                valueFilter = new ValueFilter();
            }

            return valueFilter;
        }

        private class ValueFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                // Matching is a case-insensitive substring test: "Bean" becomes "bean" and matches
                // "Green beans". A null or empty query restores the full list.
                if (constraint != null && constraint.length() > 0) {
                    constraint = constraint.toString().toLowerCase();

                    ArrayList filterList = new ArrayList();
                    for (int i = 0; i < ssFilterList.size(); i++) {

                        {
                            ServingSize rowServingSize = (ServingSize) ssFilterList.get(i);
                            if (rowServingSize.getClassDescription().toLowerCase().contains(constraint)) {
                                filterList.add(rowServingSize);
                            }
                        }
                    }

                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    results.count = ssFilterList.size();
                    results.values = ssFilterList;
                }
                return results;

            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // data now refers either to a new list of matches or back to the full list itself.
                data = (ArrayList) results.values;
                notifyDataSetChanged();
            }

        }

        @Override
        public void onClick(View view) {
            Log.v("targetsListAdapter", "=====Row button clicked=====");
        }
    }


}
