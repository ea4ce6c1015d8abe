/*
 * Carries one bookable person's profile strings as the server sends them, with no parsing or
 * checks. It is Serializable so it can go into an Intent or Bundle and reach another screen. Every
 * field is a String, so numbers such as appointCount and star stay text for the caller to parse.
 */
package info;

import java.io.Serializable;

/**
 * A bookable coach or beautician (getAppointUsers.appointUsers); clubCope is "id,name;id,name".
 */
public class ClubCoachInfo implements Serializable{
	/**
	 * Kept fixed so that serialized copies still deserialize after compatible field changes; a
	 * changed value makes them fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	String headP;
	String name;
	String appointCount;
	String star;
	String userDesc;
	String appointInfo;
	String clubName;
	String goodAt;
	String showP;
	String userID;
	/**
	 * Splitting first on ';' and then on ',' turns "3,North;5,South" into ids 3 and 5 with their
	 * names.
	 */
	String clubCope;
	String sex;
	String job;
	public String getHeadP() {
		return headP;
	}
	public void setHeadP(String headP) {
		this.headP = headP;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAppointCount() {
		return appointCount;
	}
	public void setAppointCount(String appointCount) {
		this.appointCount = appointCount;
	}
	public String getStar() {
		return star;
	}
	public void setStar(String star) {
		this.star = star;
	}
	public String getUserDesc() {
		return userDesc;
	}
	public void setUserDesc(String userDesc) {
		this.userDesc = userDesc;
	}
	public String getAppointInfo() {
		return appointInfo;
	}
	public void setAppointInfo(String appointInfo) {
		this.appointInfo = appointInfo;
	}
	public String getClubName() {
		return clubName;
	}
	public void setClubName(String clubName) {
		this.clubName = clubName;
	}
	public String getGoodAt() {
		return goodAt;
	}
	public void setGoodAt(String goodAt) {
		this.goodAt = goodAt;
	}
	public String getShowP() {
		return showP;
	}
	public void setShowP(String showP) {
		this.showP = showP;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getClubCope() {
		return clubCope;
	}
	public void setClubCope(String clubCope) {
		this.clubCope = clubCope;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getJob() {
		return job;
	}
	public void setJob(String job) {
		this.job = job;
	}
}
