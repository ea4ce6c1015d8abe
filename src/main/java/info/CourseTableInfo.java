/*
 * Holds one timetable cell: course name, coach, club and club id, plus a flag for whether the cell
 * has a course. An empty cell keeps isHave at its default of false and its strings at null until
 * they are set.
 */
package info;

/**
 * One cell of the course timetable; isHave tells whether a course is on in it.
 */
public class CourseTableInfo{
	String name;
	String coach;
	String club;
	String clubID;
	boolean isHave;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCoach() {
		return coach;
	}
	public void setCoach(String coach) {
		this.coach = coach;
	}
	public String getClub() {
		return club;
	}
	public void setClub(String club) {
		this.club = club;
	}
	public String getClubID() {
		return clubID;
	}
	public void setClubID(String clubID) {
		this.clubID = clubID;
	}
	public boolean isHave() {
		return isHave;
	}
	public void setHave(boolean isHave) {
		this.isHave = isHave;
	}
}
