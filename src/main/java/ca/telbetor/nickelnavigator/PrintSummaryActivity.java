/*
 * Builds an HTML report of every log entry held by GlobalSingleton, shows it in a WebView, and
 * sends that WebView to the Android print service when the print button is pressed. onCreate reads
 * the unit preference once, then appends for each entry a centred block with its title, a table
 * headed by the entry's total nickel, one row per food with amount and nickel value, and one row
 * per note. User text is HTML-escaped before it is appended. The page is loaded into the WebView
 * as base64, and the button's handler later prints whatever that WebView holds.
 */
package ca.telbetor.nickelnavigator;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PrintSummaryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_summary);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        GlobalSingleton globalInstance = GlobalSingleton.getInstance(this.getApplicationContext());
        // Get measurement info for printing
        //Amount unit
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // When true, amounts are shown in ounces, otherwise in grams; the value is read once, so a
        // change takes effect only when the activity is created again.
        boolean unitCheckbox = sharedPref.getBoolean("unitCheckbox", false);

        final WebView webView = findViewById(R.id.webview_print);

        // The whole page is accumulated in one builder, with the style block from getCSSForTable
        // in the head.
        StringBuilder resultsString= new StringBuilder("<html><head>"+ getCSSForTable() +"</head> <body>");
        for (int i=0; i < globalInstance.getLogEntryArray().size(); i++) {
            LogEntry currentEntry = globalInstance.getLogEntryArray().get(i);

            resultsString.append("<div class=\"centered\">");
            // htmlEncode escapes characters such as < and & so a title cannot break the markup.
            resultsString.append("<h2>").append(TextUtils.htmlEncode(String.valueOf(currentEntry.getTitle()))).append("</h2>");

            //Table header
            resultsString.append("<table>");
            float totalNickel = currentEntry.getTotalNickel();
            // The header spans all three columns and prints the total with one decimal in the
            // current locale, followed by the micrograms sign.
            resultsString.append("<tr style=\"font-style: italic; text-align: center;\"><th colspan=3>")
                    .append(getResources().getString(R.string.totalNickel))
                    .append(String.format(Utils.getCurrentLocale(getApplicationContext()),
                            "%3.1f", totalNickel)).append(" \u03bcg</th></tr>");
            resultsString.append("<tr><th align=\"right\">Amount</th><th align=\"center\">Food</th><th align=\"right\">Nickel</th></tr>");

            //Loop through foods
            for (int j=0; j < currentEntry.getFoodArrayList().size(); j++) {
                Food currentFoodItem = currentEntry.getFoodArrayList().get(j);

                resultsString.append("<tr>");
                float foodItemValue = currentFoodItem.getAmount();
                String itemAmountString;
                // Ounce amounts below 0.1 keep two decimals so small servings don't print as 0.0,
                // e.g. 0.05 oz; larger ones use one decimal, e.g. 2.34 becomes 2.3 oz.
                if(unitCheckbox) { //Ounces
                    if (Utils.g2oz(foodItemValue) < 0.1f) {
                        itemAmountString = String.format(Utils.getCurrentLocale(getApplicationContext()),
                                "%3.2f", Utils.g2oz(foodItemValue)) + " oz &nbsp;";
                    }
                    else {
                        itemAmountString = String.format(Utils.getCurrentLocale(getApplicationContext()),
                                "%3.1f", Utils.g2oz(foodItemValue)) + " oz &nbsp;";
                    }
                }
                else { //grams
                    // Grams below 1 keep one decimal, e.g. 0.5 g; from 1 up they are rounded to
                    // whole grams, e.g. 12.6 becomes 13 g.
                    if (foodItemValue < 1) {
                        itemAmountString = String.format(Utils.getCurrentLocale(getApplicationContext()),
                                "%3.1f", foodItemValue) + " g &nbsp;";
                    }
                    else {
                        itemAmountString = String.format(Utils.getCurrentLocale(getApplicationContext()),
                                "%1.0f", foodItemValue) + " g &nbsp;";
                    }
                }
                // nowrap keeps the amount and its unit on one line; the trailing non-breaking
                // space pads it from the food column.
                resultsString.append("<td nowrap align=\"right\">").append(itemAmountString).append(" </td>");
                resultsString.append("<td width=400px>").append(TextUtils.htmlEncode(String.valueOf(currentFoodItem.getFoodName()))).append("</td>");

                float foodMean = currentFoodItem.getMean();
                String nickelString = String.format(Utils.getCurrentLocale(getApplicationContext()),
                        "%3.1f", foodMean) + " \u03bcg";

                resultsString.append("<td nowrap align=\"right\">").append(nickelString).append("</td>");
                resultsString.append("</tr>");
            }

            //Add notes
            int currentNotePosition = 1;
            // The counter runs from 1 to the note count, reading index counter minus one, so each
            // note is printed once in list order; an entry without notes adds no rows.
            while (currentNotePosition < currentEntry.getNoteArrayList().size()+1) {
                resultsString.append("<tr><td colspan=3 padding=0><div class=\"note\">")
                        .append(TextUtils.htmlEncode(String.valueOf(currentEntry.getNoteArrayList().get(currentNotePosition - 1))))
                        .append("</div></td></tr>");

                currentNotePosition++;
            }

            resultsString.append("</table></div>");
        }

        resultsString.append("</body></html>");

        // Base64 encoding keeps WebView from reading characters such as # in the CSS colours or %
        // as URL syntax, which a plain text/html data load would.
        webView.loadData(Base64.encodeToString(resultsString.toString().getBytes(), Base64.NO_PADDING),
                "text/html",
                "base64");

        Button printBtn = findViewById(R.id.print_button);
        // Printing renders the WebView's current content, so the report must already be loaded;
        // the job name is the app name followed by today's date as day, short month and year.
        printBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrintManager printManager = (PrintManager) PrintSummaryActivity.this
                        .getSystemService(Context.PRINT_SERVICE);

                // Get a date string for job name
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                String dateString = sdf.format(calendar.getTime());
                // Get a print adapter instance
                String jobName = getString(R.string.app_name)+ " " + dateString;
                PrintDocumentAdapter printAdapter;
                //Call different print adapter methods changing on API version
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On Lollipop and later the adapter takes the job name; older releases only
                    // offer the no-argument version.
                    printAdapter = webView.createPrintDocumentAdapter(jobName);
                }
                else {
                    printAdapter = webView.createPrintDocumentAdapter();
                }
                // Create a print job with name and adapter instance
                if (printManager != null) {
                    // An empty attributes builder leaves paper size and other settings to the
                    // print dialog; nothing is printed if the print service is unavailable.
                    PrintAttributes.Builder builder = new PrintAttributes.Builder();
                    printManager.print(jobName, printAdapter, builder.build());
                }
            }
        });
    }

    /**
     * page-break-inside: avoid on each entry's div and on each row keeps them from splitting
     * across printed pages where the engine allows; table headers get a coloured background with
     * white text, and notes a shaded box.
     */
    private String getCSSForTable() {
        return "<style>"
                + "div.floating-box {"
                + "    display: inline-block;"
                + "    align: center;"
                + "}"
                + "div.centered {"
                + "    text-align: center;"
                + "    page-break-inside:avoid; page-break-after:auto;"
                + "}"
                + "div.centered table {"
                + "    margin: 0 auto; " //Centre the table within the div
                + "    text-align: left;"
                + "}"
                + "table {"
                + "    border-collapse: collapse;"
                + "    border: 1px solid #ddd;"
                + "    padding: 4px;"
                + "    margin-bottom: 20px;"
                + "    margin-top: 8px; "
                + "    margin-left: auto; margin-right: auto;"
                + "}"
                + "th {"
                + "    background-color: #667e18;"
                + "    color: white;"
                + "    font-size: 18px; "
                + "    padding-top: 8px;"
                + "    padding-bottom: 8px;"
                + "    padding-left: 4px;"
                + "    padding-right: 4px;"
                + "}"
                + "tr {"
                + "    page-break-inside:avoid; page-break-after:auto;"
                + "    padding: 8px;"
                + "    border-bottom: 1px solid #ddd;"
                + "}"
                + "td {"
                + "    padding: 4px;"
                + "}"
                + ".note {"
                + "    background-color: #fbf7ae;"
                + "    color: black;"
                + "    padding: 8px;"
                + "    margin: 4px;"
                + "}"
                + "</style>";
    }

}
