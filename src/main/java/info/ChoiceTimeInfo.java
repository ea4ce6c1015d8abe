/*
 * Holds one time slot's label, its booking flag as text, and whether the user picked it, each
 * behind a plain getter and setter.
 */
package info;

/**
 * A half-hour slot; flag "0" means free.
 */
public class ChoiceTimeInfo{
	String time;
	String flag;
	boolean isChoice;
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public boolean isChoice() {
		return isChoice;
	}
	public void setChoice(boolean isChoice) {
		this.isChoice = isChoice;
	}
}
