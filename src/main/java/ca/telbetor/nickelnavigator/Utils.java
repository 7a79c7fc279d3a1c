/*
 * Holds helpers for formatting and colouring microgram amounts, converting dp to pixels and grams
 * to ounces, weighting by distance, and saving app state. The formatting methods pick their
 * decimals from the value's size and use the locale from getCurrentLocale. The colour methods pick
 * a hue band by amount and convert value-based inputs to HSL through calculateHSL.
 * colourByNiDistance fades saturation with the same Gaussian distance term that weightFunction
 * uses. writeToFile writes the shared singleton's location, log entries and serving sizes to a
 * private file.
 */
package ca.telbetor.nickelnavigator;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Locale;

class Utils {

    /**
     * The cast truncates, so 10 dp at density 2.625 gives 26.25 and returns 26.
     */
    static int pxFromDp(Context context, float dp) {

        return (int) (dp * context.getResources().getDisplayMetrics().density);

    }

    /**
     * Decimals shrink as the value grows: 0.05 prints as 0.050 μg, 3.456 as 3.5 μg and 42.7 as 43
     * μg.
     */
    static String ruleOfFours(Context context, float ni) {

        if (ni < 0.1)
            return String.format(getCurrentLocale(context), "%.3f \u03BCg", ni);
        else if (ni < 1)
            return String.format(getCurrentLocale(context), "%.2f \u03BCg", ni);
        else if (ni < 10)
            return String.format(getCurrentLocale(context), "%.1f \u03BCg", ni);
        else
            return String.format(getCurrentLocale(context), "%.0f \u03BCg", ni);

    }

    /**
     * The error gets the same number of decimals as the value, and only the value picks that
     * number.
     */
    static String ruleOfFours(Context context, float ni, float err) {

        if (ni < 0.1)
            return String.format(getCurrentLocale(context), "(%.3f \u00B1 %.3f) \u03BCg", ni, err);
        else if (ni < 1)
            return String.format(getCurrentLocale(context), "(%.2f \u00B1 %.2f) \u03BCg", ni, err);
        else if (ni < 10)
            return String.format(getCurrentLocale(context), "(%.1f \u00B1 %.1f) \u03BCg", ni, err);
        else
            return String.format(getCurrentLocale(context), "(%.0f \u00B1 %.0f) \u03BCg", ni, err);

    }

    static String ruleOfFoursNoUnits(Context context, float ni) {

        if (ni < 0.1)
            return String.format(getCurrentLocale(context), "%.3f", ni);
        else if (ni < 1)
            return String.format(getCurrentLocale(context), "%.2f", ni);
        else if (ni < 10)
            return String.format(getCurrentLocale(context), "%.1f", ni);
        else
            return String.format(getCurrentLocale(context), "%.0f", ni);

    }

    /**
     * Bands are below 10 for green, 10 up to below 20 for yellow, and 20 and above for red.
     */
    static int colourByNi(float ni) {

        float[] hsl; // 0: Hue; 1: Saturation; 2: Lightness

        if (ni < 10) {
            // green
            hsl = calculateHSL(74, 0.68f, 0.6f);
        }
        else if (ni < 20) {
            // yellow
            hsl = calculateHSL(50, 1f, 1f);
        }
        else {
            // red
            hsl = calculateHSL(2, 0.8f, 0.8f);
        }

        return ColorUtils.HSLToColor(hsl);

    }

    /**
     * Converts hue, HSV saturation and value into HSL; for (50, 1, 1) lightness is 0.5 and
     * saturation is 1, and for (74, 0.68, 0.6) lightness is 0.396 and saturation is about 0.52.
     */
    private static float[] calculateHSL(float hue, float sat, float lum) {

        float[] hsl = new float[3];

        float tempL = (2f - sat) * lum / 2f;
        float tempS = lum * sat;
        tempS /= (tempL < 0.5 ? tempL * 2f : 2f - tempL * 2f);

        hsl[0] = hue;
        hsl[1] = tempS;
        hsl[2] = tempL;

        // The divisor is zero when lightness is exactly 0 or 1, as with saturation 0 and value 1,
        // which gives 0/0. The resulting NaN becomes saturation 0.
        if (Float.isNaN(hsl[1]))
            hsl[1] = 0;

        return hsl;

    }

    static int colourByNiDistance(float ni, double dist, float drop) {

        float[] hsl; // 0: Hue; 1: Saturation; 2: Lightness

        // w is 1 at distance 0 and falls to about 0.37 at distance √4500000 ≈ 2121, so far points
        // lose saturation while their value shifts.
        float w = (float) Math.exp(- dist * dist / 4500000);
        if (ni < 10)
            hsl = calculateHSL(74, w * 0.68f, 0.6f + (1 - w) * 0.1f);
        else if (ni < 20)
            hsl = calculateHSL(50, w * 1f, 1f - (1 - w) * 0.3f);
        else
            hsl = calculateHSL(2, w * 0.8f, 0.8f - (1 - w) * 0.1f);

        // drop scales the lightness after the HSV-to-HSL conversion, not before it.
        hsl[2] *= drop;

        return ColorUtils.HSLToColor(hsl);

    }

    static double weightFunction(double d) {

        // Gaussian weight: 10 at distance 0, decaying towards a minimum of 0.1

        return 0.1 + 9.9*Math.exp(-d*d/4500000);

    }

    /**
     * Returns false, after telling the user, when the data could not be saved.
     */
    static boolean writeToFile(Context context, String fileName) {

        GlobalSingleton gs = GlobalSingleton.getInstance(context);
        ArrayList<LogEntry> logEntryArray = gs.getLogEntryArray();
        ArrayList<ServingSize> servingSizes = gs.getServingSizeArray();

        // Both streams are closed whether or not the writes succeed.
        try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {

            // file format version: the app's version code
            oos.writeInt(BuildConfig.VERSION_CODE);

            // The record order is version code, latitude, longitude, the entry count and then the
            // entries, then the serving-size count and then the sizes. Anything reading the file
            // must follow this order.
            Location myLocation = gs.getMyLocation();
            oos.writeDouble(myLocation.getLatitude());
            oos.writeDouble(myLocation.getLongitude());

            oos.writeInt(logEntryArray.size());
            for (LogEntry logEntry : logEntryArray) {
                oos.writeObject(logEntry);
            }

            oos.writeInt(servingSizes.size());
            for (ServingSize ss : servingSizes) {
                oos.writeObject(ss);
            }

            Log.d("Utils", "WROTE DATA");
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            // The user is told, so that a failed save isn't taken for a saved one.
            Toast.makeText(context, "Your data could not be saved", Toast.LENGTH_LONG).show();
            return false;
        }

    }

    static Locale getCurrentLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    /**
     * Only separators are counted: the result is true when the text has more than one comma or
     * period in total, so "1,5.2" gives true and "abc" gives false.
     */
    static boolean isNonNumeric(String input) {

        int n = 0;

        for (int i = 0; i < input.length(); i++) {
            if (input.charAt(i) == ',' || input.charAt(i) == '.')
                n++;
        }

        if (n > 1) return true;
        else return false;

    }

    static float g2oz(float g) {

        // 100 g gives 3.5274 oz; oz2g divides by the same factor, so the two undo each other up to
        // float rounding.
        return g * 0.035274f;

    }

    static float oz2g(float oz) {

        return oz / 0.035274f;

    }

}
