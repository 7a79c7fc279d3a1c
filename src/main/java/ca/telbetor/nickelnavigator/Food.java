/*
 * Holds one logged food: its name, the amount eaten and the nickel figure for that amount. It is
 * Serializable so it can be written out with the LogEntry that holds it.
 */
package ca.telbetor.nickelnavigator;

import java.io.Serializable;

/**
 * A Java class to store details of a food/nutrient and its nickel content.
 *
 */
class Food implements Serializable {

	private String foodName;
	private float amount;
	/**
	 * Nickel for this amount. LogEntryDetailsActivity sets it to the weighted mean times amount
	 * divided by 100, so 50 g at a mean of 20 gives 10.
	 */
	private float mean;
	
	void setFoodName(String foodName) {
		this.foodName = foodName;
	}
	
	public void setAmount(Float amount) {
		this.amount = amount;
	}

	String getFoodName() {
		return foodName;
	}

	public float getAmount() {
		return amount;
	}

	public Food(String foodName, float amount, float mean) {
		this.foodName = foodName;
		this.amount = amount;
		this.mean = mean;
	}

    float getMean() {
        return mean;
    }

    void setMean(float mean) {
        this.mean = mean;
    }
}
