package ca.telbetor.nickelnavigator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * This ArrayAdapter implementation filters the list items based on what the user types.
 * Not only does it ignore case, but it also orders the list such that favourite items come first. This is accomplished
 * by keeping two arrays: mObjects, which can be filtered out, and mFaves, which remains intact.
 */
class FaveFirstArrayAdapter extends ArrayAdapter<String> {

    // The full, unfiltered list. mObjects holds the filtered values.
    private ArrayList<String> mOriginalValues;
    /**
     * The list the dropdown actually shows. Every read below goes through it, not through the
     * superclass's list, and only publishResults replaces it.
     */
    private ArrayList<String> mObjects;
    /**
     * A copy taken at construction, so later changes to the caller's favourite set are not seen by
     * the sort.
     */
    private final ArrayList<String> mFaves;
    private MyArrayFilter mFilter;


    /**
     * Constructor
     *
     * @param context  The current context.
     * @param resource The resource ID for a layout file containing a TextView to use when
     *                 instantiating views.
     * @param textViewResourceId The id of the TextView within the layout resource to be populated
     * @param fullList The list of all foods (String objects)
     * @param faveList The list of favourite foods (String objects)
     */
    FaveFirstArrayAdapter(Context context, int resource, int textViewResourceId, ArrayList<String> fullList, Set<String> faveList) {
        // The superclass gets fullList too, but getCount, getItem, getPosition and getView are
        // overridden to read mObjects instead.
        super(context, resource, textViewResourceId, fullList);
        mOriginalValues = fullList;
        mObjects = new ArrayList<>(fullList);
        mFaves = new ArrayList<>(faveList);
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public String getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public int getPosition(String item) {
        return mObjects.indexOf(item);
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new MyArrayFilter();
        }
        return mFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String currentObject = mObjects.get(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.dropdown_item, parent, false);
        }
        TextView tv = convertView.findViewById(R.id.dropdown_textview);
        if (currentObject != null) {
            tv.setText(currentObject);
        }
        return convertView;
    }


    /**
     * This class is responsible for filtering and sorting the contents of the dropdown list
     * based on what has been typed and the user's favourite foods.
     */
    private class MyArrayFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefixSequence) {

            FilterResults results = new FilterResults();

            // Falls back to the items currently shown if no full list is held.
            if (mOriginalValues == null) {
                mOriginalValues = new ArrayList<>(mObjects);
            }

            // With no text typed, return the full, unfiltered list.
            if (prefixSequence == null || prefixSequence.length() == 0) {
                // Copy the list so the original is left untouched
                ArrayList<String> list = new ArrayList<>(mOriginalValues);
                results.values = list;
                results.count = list.size();
            }
            else {
                String prefixString = prefixSequence.toString().toLowerCase();

                ArrayList<String> values = new ArrayList<>(mOriginalValues);
                // Descriptions are matched by index: position i here is passed to
                // getFoodForDesc(i), so the two arrays must line up.
                ArrayList<String> val2 = new ArrayList<>(GlobalSingleton.getInstance(getContext()).getFoodDescriptionArray());
                int count = values.size();
                int count2 = val2.size();

                // First compile a Set of all string objects (food names) that contain the substring.
                // This will prevent duplicate entries between the first and second attempts at filtering foods.
                Set<String> filteredObjectsSet = new HashSet<>();

                String name;
                for (int i=0; i<count; i++) {
                    name = values.get(i);
                    if (name.toLowerCase().contains(prefixString)) {
                        filteredObjectsSet.add(name);
                    }
                }

                // Now compare the input text with the food descriptions. If there is a
                // match, we will add the corresponding food name to the Set.
                String description;
                for (int i=0; i<count2; i++) {
                    description = val2.get(i);
                    if (description.toLowerCase().contains(prefixString)) {
                        filteredObjectsSet.add(GlobalSingleton.getInstance(getContext()).getFoodForDesc(i));
                    }
                }

                // A list built from a HashSet has no set order; publishResults sorts it when a
                // constraint is given.
                ArrayList<String> filteredObjectsList = new ArrayList<>(filteredObjectsSet);

                results.values = filteredObjectsList;
                results.count = filteredObjectsList.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraintCt, FilterResults results) {

            // The filtered values from performFiltering()
            String[] sortedList = ((ArrayList<String>) results.values).toArray(new String[0]);

            // With a null constraint nothing is sorted and the values keep their order from
            // performFiltering. An empty string still sorts, but every name starts with "", so
            // only the favourites pass reorders.
            if (constraintCt != null) {
                // Lower-case the constraint so the startsWith() checks are case-insensitive
                final String constraint = constraintCt.toString().toLowerCase();
                // Sort the data such that items starting with the search terms appear first
                Arrays.sort(sortedList, new Comparator<String>() {
                    public int compare(String lhs, String rhs) {
                        // Each item is lower-cased because the constraint was lower-cased above.
                        // Names that both match, or that both don't, compare equal.
                        boolean l = lhs.toLowerCase().startsWith( constraint);
                        boolean r = rhs.toLowerCase().startsWith( constraint);
                        if (l && r)
                            return 0;

                        return
                                l ? -1 :
                                        r ?  1 :
                                                0;
                    }
                });

                // Move the favourites to the front
                Arrays.sort(sortedList, new Comparator<String>() {
                    // Arrays.sort on objects is stable, so this pass keeps the startsWith order
                    // inside the favourite and non-favourite groups. Example for "ap" with
                    // favourite "grape": [apple, grape, snap] becomes [grape, apple, snap].
                    public int compare(String lhs, String rhs) {
                        boolean l = mFaves.contains(lhs);
                        boolean r = mFaves.contains(rhs);
                        if (l && r)
                            return 0;

                        return
                                l ? -1 :
                                        r ? 1 :
                                                0;
                    }
                });
            }

            // Assigned here because publishResults runs on the UI thread, while performFiltering
            // runs on a worker thread.
            mObjects = new ArrayList<>( Arrays.asList(sortedList));

            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
