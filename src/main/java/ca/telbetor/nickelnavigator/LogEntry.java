/*
 * Holds one day of the food log: a title, the foods and notes entered that day, and a nickel
 * total. Callers must keep the total in step with the foods' means themselves, because nothing
 * here recomputes it.
 */
package ca.telbetor.nickelnavigator;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A day's log entry: its title, foods, notes and total nickel.
 */
class LogEntry implements Serializable {
	
	/**
	 * Fixed so serialized entries keep matching this class across compatible changes.
	 */
	private static final long serialVersionUID = -6808833277307611967L;
	
	private String title;
	private float totalNickel;
    private final ArrayList<Food> foodArrayList;
	private ArrayList<String> noteArrayList;
	
	LogEntry(String title) {
		this.title = title;
		this.totalNickel = 0;
        foodArrayList = new ArrayList<>();
		noteArrayList = new ArrayList<>();
	}

    /**
     * Returns the live list, so callers add, edit and remove foods on the entry directly.
     */
    ArrayList<Food> getFoodArrayList() {
		return foodArrayList;
	}

    ArrayList<String> getNoteArrayList() {
		return noteArrayList;
	}

	public String getTitle() {
		return title;
	}
	
	float getTotalNickel() {
		return totalNickel;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	void setTotalNickel(float totalNickel) {
		this.totalNickel = totalNickel;
	}
	
	void initNoteArrayList() {
		noteArrayList = new ArrayList<>();
	}
}
