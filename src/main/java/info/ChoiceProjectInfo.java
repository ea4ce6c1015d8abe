/*
 * Pairs a ClubCoachInfo with a selection flag that starts false until setChoice changes it.
 */
package info;

public class ChoiceProjectInfo {
	
	ClubCoachInfo clubCoachInfo;
	
	boolean isChoice = false;

	public ClubCoachInfo getClubCoachInfo() {
		return clubCoachInfo;
	}

	public void setClubCoachInfo(ClubCoachInfo clubCoachInfo) {
		this.clubCoachInfo = clubCoachInfo;
	}

	public boolean isChoice() {
		return isChoice;
	}

	public void setChoice(boolean isChoice) {
		this.isChoice = isChoice;
	}


}
