package ca.telbetor.nickelnavigator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * A histogram in which each entry is its own block stacked in its bin, coloured by value or by
 * value and distance.
 */
public class ExplorerBarChart extends View {

    private ArrayList<Entry> mEntries = new ArrayList<>();


    private final Paint textPaint;
    private final Paint shadePaint;
    private final Paint loadTextPaint;
    private final Paint gridPaint;


    private final int tickHeight = Utils.pxFromDp(getContext(),8);
    private float lowerBinEdge;
    private float upperBinEdge;

    private float binWidth;
    private float binHeight;
    private float space;
    private int nBins = -1;

    /**
     * Set only when setEntries gets at least one entry; until then onDraw shows the "No data"
     * panel.
     */
    private boolean ready = false;

    private final String servingSizeString;
    private final String meanValueString;

    private final int textHeight;

    public ExplorerBarChart(Context context, int tHeight, String servingSize, String meanValue){
        super(context);

        this.textHeight = tHeight;
        this.servingSizeString = servingSize;
        this.meanValueString = meanValue;

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(tHeight);
        textPaint.setColor(Color.BLACK);

        shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadePaint.setStyle(Paint.Style.FILL);
        shadePaint.setColor(Color.parseColor("#efefef")); //light grey

        loadTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        loadTextPaint.setTextSize(tHeight*2);
        loadTextPaint.setColor(0xef404040);//dark grey

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.DKGRAY);
        gridPaint.setStrokeWidth(2);
        gridPaint.setStrokeJoin(Paint.Join.ROUND);

        int padding = Utils.pxFromDp(getContext(), 8);
        this.setPadding(padding,padding,padding,padding);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        final int xStart = getPaddingLeft();
        final int xStop = getWidth() - getPaddingRight();
        final int yStart = getPaddingTop();
        final int yStop = getHeight() - getPaddingBottom();
        int xOffset;


        float minValue = getMinValue();
        float maxValue = getMaxValue();

        // Centres the bars using binWidth as last stored. onDraw overwrites binWidth below, so
        // later draws centre with the stretched width.
        xOffset = (int) ((xStop - xStart - nBins * binWidth) / 2); /*center it*/
        // Keeps at least the width of three digits on each side for the min and max labels.
        if (xOffset < textPaint.measureText("000")) { //allow space for labels
            xOffset = (int) textPaint.measureText("000");
        }

        final int xStop2 = xStop - xOffset;
        // Below the axis there is room for a tick, a label line and a second tickHeight gap.
        final int zeroY = yStop - textHeight - tickHeight * 2;
        int chartWidth = xStop2-xOffset;

        /* align text to left*/
        textPaint.setTextAlign(Paint.Align.LEFT);

        /* don't draw anything until we have data*/
        if ((ready) && (mEntries.size() != 0)) {
            /* because min and max may not always match start and end of line change the binwidth if needed*/
            binWidth = (float) chartWidth /(float) nBins;

            //draw the x-axis
            canvas.drawRect(xOffset,zeroY,xStop2, zeroY + 1, textPaint);

            /* calculate the scale*/
            float scale = ((float) chartWidth) / (upperBinEdge - lowerBinEdge);

            // With one entry or all values equal, upperBinEdge equals lowerBinEdge and scale would
            // divide by zero, so one centred stack and one label are drawn instead.
            if ((mEntries.size() <= 1) || (maxValue == minValue)) { //draw a single centred bar and label
                String valueLabel = Utils.ruleOfFoursNoUnits(getContext(), minValue); /*recycle min val*/
                float center = xOffset + (float) chartWidth / 2;

                canvas.drawText(valueLabel,
                        center - textPaint.measureText(valueLabel)/2,
                        tickHeight + zeroY + textHeight, textPaint);

                // Every entry is drawn, each at its own height in the one stack.
                for (Entry singleEntry : mEntries) {

                    float binStart = center - binWidth/2;
                    // indexInBin counts from 1 at the axis. For example, zeroY 500, binHeight 30,
                    // space 3 and indexInBin 2 give a top of 443.
                    float binTop = zeroY + space - binHeight - binHeight * (singleEntry.indexInBin - 1);

                    canvas.drawRect(binStart, binTop,
                            binStart + binWidth - space*2, binTop + binHeight - space*2,
                            singleEntry.paint);
                    if (singleEntry.isSelected) {
                        canvas.drawRect(binStart, binTop,
                                binStart + binWidth - space*2, binTop + binHeight - space*2,
                                gridPaint);
                    }
                }

                canvas.drawRect(center, zeroY,
                        center + 1, zeroY + tickHeight, textPaint);
            } else {
                String xLabel = Utils.ruleOfFoursNoUnits(getContext(), minValue);
                canvas.drawText(xLabel,
                        xOffset + (minValue - lowerBinEdge) * scale  - textPaint.measureText(xLabel)/2,
                        tickHeight + zeroY + textHeight, textPaint);
                xLabel = Utils.ruleOfFoursNoUnits(getContext(), maxValue);
                canvas.drawText(xLabel,
                        xOffset + (maxValue - lowerBinEdge) * scale - textPaint.measureText(xLabel)/2,
                        tickHeight + zeroY + textHeight, textPaint);

                if (mEntries != null) {
                    for (Entry bar : mEntries) {
                        // Bars are placed by bin number, but the ticks below are placed at each
                        // exact value, so a tick need not sit under its own bar.
                        float binStart = xOffset + space/2 + bar.binNumber * binWidth;
                        float binTop = zeroY + space - binHeight - binHeight * (bar.indexInBin - 1);

                        canvas.drawRect(binStart, binTop,
                                binStart + binWidth - space*2, binTop + binHeight - space*2,
                                bar.paint);
                        // The bar of the row tapped last gets an outline.
                        if (bar.isSelected) {
                            canvas.drawRect(binStart, binTop,
                                    binStart + binWidth - space*2, binTop + binHeight - space*2,
                                    gridPaint);
                        }


                        float meanX = (bar.value - lowerBinEdge)* scale;
                        canvas.drawRect(xOffset + meanX, zeroY,
                                xOffset + meanX + 1, zeroY + tickHeight, textPaint);
                    }
                }
            }
        } else {
            canvas.drawRect(xStart, yStart, xStop, yStop, shadePaint);
            canvas.drawText("No data",
                    getWidth()/2f - (int)(loadTextPaint.measureText("No data")/2),
                    getHeight()/2f + textHeight, loadTextPaint);
        }

        // Both labels are right-aligned at 23 dp and 46 dp from the top and drawn in every state,
        // including "No data".
        textPaint.setTextAlign(Paint.Align.RIGHT);
        String labelString = servingSizeString;
        canvas.drawText(labelString, getWidth()-getPaddingRight(), Utils.pxFromDp(getContext(), 23), textPaint);
        labelString = meanValueString;
        canvas.drawText(labelString, getWidth()-getPaddingRight(), Utils.pxFromDp(getContext(), 23*2), textPaint);
    }

    /**
     * order is the explorer row index and is the natural ordering. binNumber and indexInBin stay
     * -1 until setEntries runs.
     */
    static class Entry implements Comparable<Entry>{
        final int order; //row index in the explorer list
        final float value;
        final float distance;
        final Paint paint;
        int binNumber;
        int indexInBin;
        boolean isSelected;

        Entry(int order, float value, float distance, Paint paint){
            this.order = order;
            this.value = value;
            this.distance = distance;
            this.paint = paint;
            this.binNumber = -1;
            this.indexInBin = -1;
            this.isSelected = false;
        }

        @Override
        public int compareTo(Entry entry) {
            return this.order - entry.order;
        }
    }

    public static Entry createEntry(int order, float value, float distance, Context context){
        Paint paint = new Paint();
        if (GlobalSingleton.getInstance(context).getMyLocation().getLatitude()==-1){ //get user location
            paint.setColor(Utils.colourByNi(value));
        } else {
            paint.setColor(Utils.colourByNiDistance(value, distance, 1.0f));
        }
        paint.setStyle(Paint.Style.FILL);

        return new Entry(order, value, distance, paint);

    }

    /**
     * Matches on order rather than list position because setEntries reorders the list by distance.
     */
    public void setHighlight(int position) {
        for (Entry entry: mEntries) {
            entry.isSelected = (entry.order == position);
        }
    }

    /**
     * Bins the entries, sizes the bins and returns the height the view needs, never less than
     * viewHeight.
     */
    public float setEntries(ArrayList<Entry> newEntries, int viewWidth, int viewHeight,
                          int maxHeight) {

        // optimum bin size is specified here
        int binWidthMax = Utils.pxFromDp(getContext(), 40);
        int binWidthMin = Utils.pxFromDp(getContext(), 12);
        int binHeightMin = Utils.pxFromDp(getContext(), 6);
        int labelHeight = Utils.pxFromDp(getContext(), 60);

        space = Utils.pxFromDp(getContext(), 1);


        this.mEntries = newEntries;
        // Sorting by distance before binning gives nearer sources lower indexInBin, so they sit at
        // the bottom of each stack. This sorts the caller's list itself.
        Collections.sort(mEntries, new Comparator<Entry>() {
            @Override
            public int compare(Entry e1, Entry e2){
                return Float.compare(e1.distance, e2.distance);
            }
        });


        /*get the min and max values */
        final float minValue = getMinValue();
        final float maxValue = getMaxValue();
        float chartHeight = viewHeight;
        // The edges must be set before the bin-count methods run, since both read them.
        lowerBinEdge = minValue;
        upperBinEdge = maxValue;

        final int xAxisHeight = (int) (textHeight + tickHeight * 2 + space*2);

        /* calculate bin width and number
           If there are fewer than six data points, use the Freedman-Diaconis rule, else the Shimazaki method*/
        if (mEntries.size() < 6) {
            nBins = getNumberOfBins();
        } else {
            // This is the number of rows that fit at minimum bin height. For example, maxHeight
            // 1000 px, labels 180 px, axis 100 px and a 18 px minimum give ceil(720/18) = 40.
            int maxBins = (int) Math.ceil((maxHeight - labelHeight - xAxisHeight)/(float) binHeightMin);
            nBins = getNumberOfBinsShimazaki(maxBins);
        }

        // calculate bin width; correct binWidth to force into range
        binWidth = ((float) viewWidth) / nBins;

        // if the distance between bins is too big, make sure labels are not cluttering
        float testBinWidth = (maxValue - minValue) / nBins;
        // When each bin would span more than 10 units and the minimum is below 7.5, bins are
        // resized to width 10 - minValue. For example, min 2 and max 102 over 6 bins (16.7 each)
        // becomes ceil(100/8) = 13 bins.
        if ((testBinWidth > 10) && (minValue < 7.5f)){
            nBins = (int) Math.ceil((maxValue - minValue) / (10 - minValue));
            binWidth = ((float) viewWidth) / nBins;
        }

        // if the bin width is too big, make sure bar isn't too large
        if (binWidth > binWidthMax){
            // Clamping the width recomputes nBins by truncation; a 1080 px view at 120 px per bin
            // gives 9.
            binWidth = binWidthMax;
            nBins = (int) (viewWidth/binWidth);
        }

        // if the bin width is too small, make sure bar isn't too small
        if (binWidth < binWidthMin){
            binWidth = binWidthMin;
            nBins = (int) (viewWidth/binWidth);
        }

        // calculate bin size
        float binSize = (upperBinEdge - lowerBinEdge) / nBins;


        int maxOfBins = 0;
        int[] nOfBins = new int[nBins];
        for (int i = 0; i < nBins; i++){
            nOfBins[i] = 0;
        }

        /*find which bins each entry belongs to */
        if (mEntries.size() > 0) {
            for (Entry histEntry : mEntries) {
                for (int i = 0; i < nBins; i++) {
                    // intervals are closed, so a value on a bin edge goes to the lower bin
                    if ((histEntry.value >= (lowerBinEdge + i * binSize)) &&
                            (histEntry.value <= (lowerBinEdge + (i + 1) * binSize))) {
                        histEntry.binNumber = i; //set the column number
                        break;
                    }
                }
                // entries missed through rounding at the top edge go into the last bin
                if (histEntry.binNumber == -1){
                    // Allows 0.0001 above the top edge.
                    if (histEntry.value <= (lowerBinEdge + nBins*binSize)+0.0001){
                        histEntry.binNumber = nBins - 1;
                    }
                }
                nOfBins[histEntry.binNumber] ++; //increase the tally for this bin
                // indexInBin is 1-based: the first entry in a bin gets 1.
                histEntry.indexInBin = nOfBins[histEntry.binNumber]; //save the tally counter for this entry

                //find the maximum bin height - bins are done sequentially so we just track the height as we go
                if (nOfBins[histEntry.binNumber] > maxOfBins) {maxOfBins = nOfBins[histEntry.binNumber]; }
            }

            /* correct bin height if bin too high (ensure extra space available for label text)  */
            final float halfMaxHeight = maxHeight/2f;

            /*
              If the full stack fits in half the maximum height, use a square bin.
              If the half-height stack fits in half the maximum height, calculate a bin height that fills it.
              Else, if the half-height stack fits in the maximum height, use half of the maximum bin height.
              If the entire stack won't fit, calculate the best acceptable bin height */
            if (binWidthMax * maxOfBins + labelHeight + xAxisHeight < halfMaxHeight){ // use a square bin
                binHeight = binWidthMax;
            } else if (binWidthMax * maxOfBins / 2f + labelHeight + xAxisHeight < halfMaxHeight){ // stack is less than 1/2 height
                binHeight = (halfMaxHeight - labelHeight - xAxisHeight)/maxOfBins; //get the new height
            } else if (binWidthMax * maxOfBins / 2f + labelHeight + xAxisHeight < maxHeight){ // stack is half height, but less than max
                binHeight = binWidthMax / 2f;
            } else {
                binHeight = (float) Math.floor(maxHeight - labelHeight - xAxisHeight) / maxOfBins;
            }
            // The clamps run in order: at most binWidthMax, at least binHeightMin, then at most
            // binWidth, so the width limit wins over the minimum.
            if (binHeight > binWidthMax){
                binHeight = binWidthMax;
            }

            if (binHeight < binHeightMin){
                Log.d("setEntries", "binHeight is too small, must increase to minimum size");
                binHeight = binHeightMin;
            }
            if (binHeight > binWidth){
                binHeight = binWidth;
            }

            // never return less than the requested view height
            float heightToDraw = binHeight * maxOfBins + xAxisHeight + labelHeight;
            if (!(heightToDraw < chartHeight)) {
                chartHeight = heightToDraw;
            }

            ready = true;
        }

        return chartHeight;
    }

    /*Freedman-Diaconis rule for initial bin width*/
    private int getNumberOfBins() {
        // Width is 2·IQR/n^(1/3), and the result is range/width kept between 6 and 36. For
        // example, 5 entries, IQR 2 and range 20 give width 2.34 and 8 bins.
        int numBins = 6;

        if (mEntries.size() > 0) {
            float cubeRoot = (float) Math.pow(mEntries.size(), 1f / 3f);
            float binWidth = iqr()*2 / cubeRoot;

            /*If binWidth is 0 return 6 bins.*/
            if (binWidth == 0) {return numBins;}
            int bins = (int) ((upperBinEdge - lowerBinEdge) / binWidth);

            if (bins >= numBins){
                numBins = bins;
            }
            if (numBins > 36) {numBins = 36;} /*don't make too many bins*/

        }
        return numBins;
    }

    /*Shimazaki method to get optimal number of bins, with a penalty for bins holding more than maxBins entries*/
    private int getNumberOfBinsShimazaki(int maxBins){
        // Tests 6 to 35 bins; BINMAX itself is excluded.
        final int BINMIN = 6;
        final int BINMAX = 36;

        /*Make a table of width and bins to test*/
        int[] allBins = new int[BINMAX - BINMIN];
        float[] allWidths = new float[BINMAX - BINMIN];
        for (int i = BINMIN; i < BINMAX; i ++){
            allBins[i-BINMIN] = i;
            allWidths[i-BINMIN] = (upperBinEdge - lowerBinEdge) / i;
        }

        float avgk; //average k

        // If no cost falls below this starting value, 6 bins are returned.
        float minMSE = 1000000; //mean square error
        int optimalBins = BINMIN;

        /*get all the y values*/
        int n = mEntries.size();
        int j; //temp variable for bin determination
        float[] yValues = new float[n];
        int ptr = 0; //index for yValues
        for (Entry entry : mEntries){
            yValues[ptr] = entry.value;
            ptr++;
        }

        float[] C = new float[BINMAX-BINMIN]; //cost function
        Arrays.fill(C, 0.f);
        float[] xMeans = new float[BINMAX-BINMIN];
        Arrays.fill(xMeans, 0.f);
        float[] stds = new float[BINMAX-BINMIN];
        Arrays.fill(stds, 0.f);

        for (int i = 0; i < BINMAX-BINMIN; i ++){
            //locate bin for each of the yValues
            int[] k = new int[allBins[i]];
            Arrays.fill(k, 0);
            for (j = 0; j < n; j++){
                float x = yValues[j];
                for (int m = 0; m < allBins[i]; m++) {
                    if ((x >= (lowerBinEdge + m * allWidths[i])) &&
                            (x <= (lowerBinEdge + (m + 1) * allWidths[i]))) {
                        k[m]++;
                        break;
                    }
                }
            }

            /*calculate mean of bin counts */
            avgk = 0;
            int merged = 0; /*sum of merged bins for constraint option*/
            for (j = 0; j < allBins[i];j ++){
                avgk += k[j];
                // merged counts the entries above maxBins in every bin, and each adds 4 to the
                // cost numerator, which pushes towards stacks that fit the height.
                merged += Math.max(0, (k[j] - maxBins));
            }
            avgk = avgk / allBins[i];

            /*calculate the variance of the bin counts */
            for (j = 0; j < allBins[i]; j++){
                xMeans[i] += ((k[j] - avgk)*(k[j] - avgk));
            }
            // This is the population variance of the bin counts.
            stds[i] = xMeans[i]/allBins[i];

            /*calculate the cost function C(k), weighted to force the row count under maxBins */
            C[i] = (merged*4f + i + 2*avgk - stds[i]) / (allWidths[i]*allWidths[i]);
        }

        /*find the optimal bin width and number */
        for (j = 0; j < BINMAX-BINMIN; j++){
            // Strict comparison keeps the smaller bin count on ties.
            if (C[j] < minMSE){
                minMSE = C[j];
                optimalBins = (allBins[j] < BINMIN) ? BINMIN : allBins[j]; /*double check*/
            }
        }

        return optimalBins;
    }

    private float getMaxValue(){
        float maxVal;
        if (mEntries.size() > 0){
            maxVal = mEntries.get(0).value;
            for (int i = 1; i < mEntries.size(); i++){
                if (mEntries.get(i).value > maxVal){
                    maxVal = mEntries.get(i).value;
                }
            }
        } else {
            // With no entries the range is 0 to 1, so it stays nonzero.
            maxVal = 1f;
        }
        return maxVal;
    }

    private float getMinValue(){
        float minVal;
        if (mEntries.size() > 0){
            minVal = mEntries.get(0).value;
            for (int i = 1; i < mEntries.size(); i++){
                if (mEntries.get(i).value < minVal){
                    minVal = mEntries.get(i).value;
                }
            }
        } else {
            minVal = 0f;
        }
        return minVal;
    }

    private float iqr(){
        //first quartile (Q1) is defined as the middle number between the smallest number and the median of the data set
        //third quartile (Q3) is the middle number between the median and the highest value of the data set
        //IQR = Q3 - Q1
        float[] yValues; //array for sorting
        float q1,q3, iqr;
        int n = mEntries.size();

        /* have to have at least two data points*/
        if (n < 2) {
            return 0;
        }
        yValues = new float[n];

        /* copy all the entries */
        for (int ptr = 0; ptr < n; ptr++){
            yValues[ptr] =  mEntries.get(ptr).value;
        }

        //sort and find median
        Arrays.sort(yValues);

        // For odd n the median value belongs to both halves; 1..5 gives Q1 2, Q3 4 and an IQR of
        // 2.
        if (n % 2 == 0){ //even
            q1 = median(Arrays.copyOfRange(yValues, 0, n/2));
            q3 = median(Arrays.copyOfRange(yValues, n/2, n));
        } else {
            q1 = median(Arrays.copyOfRange(yValues, 0, n/2 + 1));
            q3 = median(Arrays.copyOfRange(yValues, n/2, n));
        }

        iqr = q3-q1;
        // When the quartiles match, the IQR falls back to yValues[n*3/4] - yValues[n/4]; with n 8
        // that is index 6 minus index 2. It can still be 0, which getNumberOfBins answers with 6
        // bins.
        if (iqr == 0){
            iqr = yValues[n*3/4] - yValues[n/4];
        }
        return iqr;
    }

    /**
     * Expects a sorted, non-empty array; an even length averages the two middle values.
     */
    private float median(float[] x){
        if (x.length %2 == 0) {
            return (x[x.length / 2] + x[x.length / 2 - 1])/2;
        } else {
            return x[x.length / 2];
        }
    }
}
