/*
 * Holds one entry of the coach listing as server strings: picture, speciality, name, job, club,
 * rating, and the id that identifies the coach. No field is parsed or checked here, so star stays
 * text and coachID is whatever the server sent.
 */
package info;

/**
 * A coach or expert of coachList.list.
 */
public class ConsultationListInfo{
	String userResource;
	String goodAt;
	String name;
	String job;
	String clubName;
	String star;
	String coachID;
	public String getUserResource() {
		return userResource;
	}
	public void setUserResource(String userResource) {
		this.userResource = userResource;
	}
	public String getGoodAt() {
		return goodAt;
	}
	public void setGoodAt(String goodAt) {
		this.goodAt = goodAt;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getJob() {
		return job;
	}
	public void setJob(String job) {
		this.job = job;
	}
	public String getClubName() {
		return clubName;
	}
	public void setClubName(String clubName) {
		this.clubName = clubName;
	}
	public String getStar() {
		return star;
	}
	public void setStar(String star) {
		this.star = star;
	}
	public String getCoachID() {
		return coachID;
	}
	public void setCoachID(String coachID) {
		this.coachID = coachID;
	}
}
