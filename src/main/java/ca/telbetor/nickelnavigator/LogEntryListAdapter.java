/*
 * Binds a list of LogEntry objects to rows of an adapter view, showing each entry's title and a
 * pluralised count of its foods. getView inflates or recycles a row through a ViewHolder, then
 * attaches fresh click and long-click listeners that carry the row's position. A tap opens
 * LogEntryDetailsActivity for that position with request code 5. A long press opens a dialog that
 * renames the entry or, after a second confirmation, removes it from GlobalSingleton's log entry
 * list, then refreshes the adapter and saves to nickelNavigatorData.txt. Both edit paths index
 * that singleton list with the row position, so it and data must share order.
 */
package ca.telbetor.nickelnavigator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

class LogEntryListAdapter extends BaseAdapter implements View.OnClickListener,
        View.OnLongClickListener {
    /**
     * Backing list read by getCount and getView; getView casts its items to LogEntry, so it must
     * hold only LogEntry objects.
     */
    private final ArrayList data;
    /**
     * Static and reassigned by every constructor call, so the most recently created adapter's
     * activity supplies the inflater.
     */
    private static LayoutInflater inflater = null;
    private final Activity activity;

    //STATIC CLASS
    static class ViewHolder {
        TextView titleText;
        TextView subtitleText;
    }

    LogEntryListAdapter(Activity a, ArrayList d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself rather than the LogEntry; code that needs the entry reads data
     * directly.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        // Child views are inflated and cached only for a new row; a recycled convertView already
        // carries its ViewHolder as its tag.
        if(convertView==null){
            rowView = inflater.inflate(R.layout.day_log_row, parent, false);
            holder=new ViewHolder();

            holder.titleText = rowView.findViewById(R.id.titleText_log);
            holder.subtitleText = rowView.findViewById(R.id.subtitleText_log);

            rowView.setTag(holder);
        }
        else {
            holder=(ViewHolder)rowView.getTag();
        }

        // With an empty list only the title is set, and no listeners are attached to the row.
        if (data.size() <= 0) {
            holder.titleText.setText("No Data");
        } else {
            //Set text views.
            LogEntry logEntry = (LogEntry) data.get(position);
            holder.titleText.setText(logEntry.getTitle());

            // A count of zero uses a dedicated string; otherwise getQuantityString picks the
            // plural form for listSize and also substitutes it as the format argument, so 3 foods
            // choose the locale's plural form for 3 and insert the number 3.
            int listSize = logEntry.getFoodArrayList().size();
            String plural;
            if (listSize==0) {
                plural = activity.getResources().getString(R.string.emptyFoodLogList);
            }
            else {
                plural = activity.getResources().getQuantityString(R.plurals.itemsadded, listSize, listSize);
            }

            holder.subtitleText.setText(plural);

            // Listeners are replaced on every bind, because a recycled row may now show a
            // different position than when it was first inflated.
            rowView.setOnClickListener(new OnItemClickListener(position, logEntry.getTitle()));
            rowView.setOnLongClickListener(new OnItemLongClickListener(position));
        }

        return rowView;
    }

    private class OnItemClickListener implements View.OnClickListener {
        private final int mPosition;
        private final String dayTitle;

        OnItemClickListener(int position, String title) {
            mPosition = position;
            dayTitle = title;
        }

        @Override
        public void onClick(View v) {
            onLogEntryItemClick(mPosition, dayTitle);
        }
    }

    private class OnItemLongClickListener implements View.OnLongClickListener {
        private final int mPosition;

        OnItemLongClickListener(int position) {
            mPosition = position;
        }

        @Override
        public boolean onLongClick(View v) {
            onLogEntryItemLongClick(mPosition);
            // Returning true consumes the long press, so the row's click listener does not also
            // fire.
            return true;
        }
    }

    public void onClick(View v) {
        Log.v("LogEntryListAdapter","=====Row button clicked=====");
    }

    public boolean onLongClick(View v) {
        Log.v("LogEntryListAdapter","=====Row button long clicked=====");
        return false;
    }

    private void onLogEntryItemClick(int position, String dayTitle) {
        //Start LogEntryDetailsActivity
        Intent intent = new Intent(activity, LogEntryDetailsActivity.class);
        intent.putExtra("POSITION", position);
        intent.putExtra("DAYTITLE", dayTitle);
        // The result goes to the hosting activity; MainActivity forwards request code 5 with
        // RESULT_OK to the food log fragment.
        activity.startActivityForResult(intent, 5);
    }

    //Edit or remove a log entry
    private void onLogEntryItemLongClick(final int idx) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        Context dialogContext = alertDialogBuilder.getContext();
        // The field is built on the builder's themed context so it matches the dialog's styling,
        // and is prefilled with the entry's current title.
        final EditText input = new EditText(dialogContext);
        input.setText(GlobalSingleton.getInstance(activity.getApplicationContext()).getLogEntryArray().get(idx).getTitle());
        alertDialogBuilder.setView(input);
        alertDialogBuilder.setMessage("Remove or change the title of this log entry");
        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Surrounding whitespace is trimmed before the new title is stored; the
                        // list is refreshed before the change is written to the data file.
                        String newTitle = input.getText().toString().trim();
                        GlobalSingleton.getInstance(activity.getApplicationContext()).getLogEntryArray().get(idx).setTitle(newTitle);
                        //Update adapter and refresh list
                        notifyDataSetChanged();
                        //Save change to title.
                        Utils.writeToFile(activity.getApplicationContext(),
                                "nickelNavigatorData.txt");
                    }
                });
        alertDialogBuilder.setNeutralButton("Remove", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removal needs a second, separate confirmation dialog; only Yes deletes the entry
                // at idx.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Are you sure you want to remove this page of your log?");
                builder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // After remove, later entries shift down by one, so
                                // notifyDataSetChanged rebinds rows and their listeners with the
                                // new positions.
                                GlobalSingleton.getInstance(activity.getApplicationContext()).getLogEntryArray().remove(idx);
                                //Update adapter
                                notifyDataSetChanged();
                                //Save the removal.
                                Utils.writeToFile(activity.getApplicationContext(),
                                        "nickelNavigatorData.txt");
                            }
                        });
                builder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                //Show dialog
                builder.show();
            }
        });
        alertDialogBuilder.setNegativeButton(activity.getResources().getString(R.string.cancelButton),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        //show alert
        alertDialogBuilder.show();
    }
}
