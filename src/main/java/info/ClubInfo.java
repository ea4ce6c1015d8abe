/*
 * Pairs a club's id with its display name; DialogAdapter shows the name, and a tapped position
 * leads back to the id.
 */
package info;

/**
 * A club that has a course timetable (courseClubList.ls).
 */
public class ClubInfo{
	String clubID;
	String clubName;
	public String getClubID() {
		return clubID;
	}
	public void setClubID(String clubID) {
		this.clubID = clubID;
	}
	public String getClubName() {
		return clubName;
	}
	public void setClubName(String clubName) {
		this.clubName = clubName;
	}
}
