package ca.telbetor.nickelnavigator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * Shows one food's values as a histogram at the top, then one row per source with its label, value
 * and a colour bar.
 */
public class ExplorerActivity extends AppCompatActivity {

    private ExplorerBarChart mChart; /*needs to be available to listeners*/
    private GlobalSingleton globalInstance;
    private String foodName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explorer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        globalInstance = GlobalSingleton.getInstance(this); /*get the singleton object*/
        Intent intent = getIntent();
        foodName = intent.getStringExtra("FOODNAME"); /*get foodName*/
        getSupportActionBar().setTitle(foodName); /*set the actionBar title to foodName*/

        //get the measurement units in use
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean imperial = prefs.getBoolean("unitCheckbox", false); //false for metric

        /* get the layout*/
        LinearLayout layout = findViewById(R.id.explorerLinearLayout);

        // get the food name and serving size
        // Serving size is looked up through the food's class, so foods in the same class share one
        // serving size.
        float servingSize = globalInstance.getServingSizeForClass(globalInstance.getClassIDforFood(foodName));
        String servingSizeString = getResources().getString(R.string.servingSize);

        if (imperial){
            // Below 0.1 oz two decimals are shown, otherwise one, so small servings don't print as
            // 0.0. For example, 2 g is about 0.07 oz and shows as 0.07.
            servingSizeString += Utils.g2oz(servingSize) < .1f ?
                    String.format(Utils.getCurrentLocale(getApplicationContext()),"%3.2f",Utils.g2oz(servingSize)) :
                    String.format(Utils.getCurrentLocale(getApplicationContext()),"%3.1f",Utils.g2oz(servingSize));
            servingSizeString +=" oz";
        } else {
            servingSizeString += String.format(Utils.getCurrentLocale(getApplicationContext()),"%3.1f",servingSize);
            servingSizeString += " g";
        }

        /*get the explorer data from db*/
        DBHelper eDB = new DBHelper(this);
        Object[] explorerData = eDB.getAllFoodData(foodName);

        /*get the ordered explorer data*/
        // The three lists are used in the order the database returns them and must stay
        // index-aligned: position i in each describes the same source.
        ArrayList<Float> explIntake = (ArrayList<Float>) explorerData[0];
        ArrayList<String> explSrcID = (ArrayList<String>) explorerData[1];
        ArrayList<String> explSourceName = (ArrayList<String>) explorerData[2];

        String niString = getResources().getString(R.string.averageNi);
        // With more than one value, the stored statistics are treated as per 100 g and scaled to
        // one serving. For example, a weighted mean of 2.0 with a 150 g serving gives 3.0.
        if (explIntake.size() > 1){
            //get the weighted mean and standard deviation per serving
            float mean = globalInstance.getFoodStatsHashMap().get(foodName).getWeightedMean() *
                    servingSize / 100f;
            float stdDev = globalInstance.getFoodStatsHashMap().get(foodName).getStdDev() *
                    servingSize / 100f;
            niString += Utils.ruleOfFours(getApplicationContext(), mean, stdDev);
        } else {
            niString += Utils.ruleOfFours(getApplicationContext(), explIntake.get(0));
        }
        float histogramHeight;

        /*create a histogram class to store details*/
        mChart = new ExplorerBarChart(this, Utils.pxFromDp(this, 16), servingSizeString, niString);

        //convert explorerData to entries
        ArrayList<ExplorerBarChart.Entry> entries = generateEntries(explIntake, explSrcID);

        /* calculate the maximum allowable view height*/
        int padding = Utils.pxFromDp(this, 8);
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        //get action bar height
        TypedArray styledAttributes =
                getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int actionBarHeight = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();

        //get the nav bar height
        int navigationBarHeight = 0;
        resourceId = getResources().getIdentifier("navigation_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            navigationBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        // This is the height left once the status, action and navigation bars are taken off;
        // setEntries sizes bins against it.
        int maxHeight = getScreenHeight() - statusBarHeight - actionBarHeight - navigationBarHeight;
        int preferredHeight = Utils.pxFromDp(this, 200); //if it's big enough to see, use these dimensions
        // The returned height is never below preferredHeight and grows when the tallest stack
        // needs more room. maxHeight caps how high bins may stack.
        histogramHeight = mChart.setEntries(entries, getScreenWidth(), preferredHeight, maxHeight);

        /*Set the linear layout params*/
        LinearLayout.LayoutParams chartLinearLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        chartLinearLayoutParams.height = (int) histogramHeight;
        chartLinearLayoutParams.width = getScreenWidth();
        layout.addView(mChart, chartLinearLayoutParams);

        /*draw the list of explorer documents using the established array of stored values*/
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Row i, chart entry order i and the highlight position all share one index. This keeps a
        // row click tied to its bar even though the chart reorders its entries by distance.
        for (int i = 0; i < explIntake.size(); i++){
            /*create a new explorer row layout*/
            final View rowView = inflater.inflate(R.layout.explorer_row, layout, false);

            /*set the description from the db*/
            TextView descTV = rowView.findViewById(R.id.descTV);
            descTV.setText(explSourceName.get(i));


            /*find the location of the source*/
            Location sourceLocation = globalInstance.getSourceLocationHashMap().get(explSrcID.get(i));
            double distanceToSource = globalInstance.getDistance(sourceLocation);
            TextView sourceTV = rowView.findViewById(R.id.sourceTV);
            sourceTV.setText(sourceLocation.getLabel());

            /*set the ni value from the db*/
            TextView niValueTV = rowView.findViewById(R.id.niValueTV);
            niValueTV.setText(Utils.ruleOfFoursNoUnits(getApplicationContext(), explIntake.get(i)));

            //set the onclick listener for this document row
            final int position = i;
            // Captured per row so each listener shows its own source's reference.
            final String reference = sourceLocation.getReference();
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Toast messages
                    Toast.makeText(view.getContext(),
                            reference,
                            Toast.LENGTH_LONG)
                            .show();
                    mChart.setHighlight(position);
                    // setHighlight only changes flags, so the redraw has to be requested here.
                    mChart.invalidate();
                }
            });

            layout.addView(rowView);

            /*add a thin colour bar to the bottom of each row to indicate ni */
            View colourBar = new View(this);
            // A latitude of -1 is treated as no known user location, so the colour depends on the
            // value alone. createEntry makes the same test, so rows and bars get matching colours.
            if (globalInstance.getMyLocation().getLatitude()==-1){ //get user location
                colourBar.setBackgroundColor(Utils.colourByNi(explIntake.get(i)));
            } else {
                colourBar.setBackgroundColor(Utils.colourByNiDistance(explIntake.get(i),
                        distanceToSource, 1.0f));
            }
            LinearLayout.LayoutParams colBLinearLayoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            colBLinearLayoutParams.height = Utils.pxFromDp(this, 4);
            // Spans the screen less both side margins; a 1080 px screen with 24 px padding gives
            // 1032 px.
            colBLinearLayoutParams.width = getScreenWidth() - 2*padding;
            colBLinearLayoutParams.setMargins(padding, 0, padding, padding/2);
            layout.addView(colourBar, colBLinearLayoutParams);
        }
    }

    private int getScreenWidth(){
        Display d = getWindowManager().getDefaultDisplay();
        Point screenDimensions = new Point();
        d.getSize(screenDimensions);
        return screenDimensions.x;
    }

    private int getScreenHeight(){
        Display d = getWindowManager().getDefaultDisplay();
        Point screenDimensions = new Point();
        d.getSize(screenDimensions);
        return screenDimensions.y;
    }

    private ArrayList<ExplorerBarChart.Entry> generateEntries(ArrayList<Float> explIntake,
                                                              ArrayList<String> explSrcID) {
        ArrayList<ExplorerBarChart.Entry> entries = new ArrayList<>();


        for (int i = 0; i < explIntake.size(); i++) {
            /*find the location of each source*/
            Location sourceLocation = globalInstance.getSourceLocationHashMap().get(explSrcID.get(i));
            double distanceToSource = globalInstance.getDistance(sourceLocation);



            ExplorerBarChart.Entry entry = ExplorerBarChart.createEntry(i, explIntake.get(i), (float) distanceToSource, getApplicationContext());
            entries.add(entry);
        }
        return entries;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through onBackPressed so the result is set either way.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("FOODNAME",foodName);
        // The caller gets RESULT_OK with FOODNAME whenever the user leaves by back or up.
        setResult(Activity.RESULT_OK,returnIntent);
        super.onBackPressed();
    }


}
