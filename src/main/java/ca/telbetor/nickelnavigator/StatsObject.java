/*
 * Holds a weighted mean, a count, a standard deviation, a maximum and a food group name as one
 * immutable Serializable value, set once in the constructor and read through package-private
 * getters.
 */
package ca.telbetor.nickelnavigator;

import java.io.Serializable;

class StatsObject implements Serializable {
    private final float weightedMean;
    private final int number;
    private final float stdDev;
    private final float maxValue;
    private final String foodGroup;
    private final int flags;

    StatsObject(float weightedMean, int number, float stdDev, float maxValue, String foodGroup) {
        this.weightedMean = weightedMean;
        this.number = number;
        this.stdDev = stdDev;
        this.maxValue = maxValue;
        this.foodGroup = foodGroup;
        // The constructor takes no flags argument, so every instance gets 0 here.
        this.flags = 0;
    }

    float getWeightedMean() {return weightedMean;}
    int getNumber() {return number;}
    float getStdDev() {return stdDev;}
    float getMaxValue() {return maxValue;}
    String getFoodGroup() {return foodGroup;}

}
