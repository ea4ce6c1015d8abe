/*
 * Serializable bean carrying one club's display data as plain strings: name, id, address, phone,
 * description, picture fields and a distance. Each field is read and written through its own
 * getter and setter with no checks or conversion.
 */
package info;

import java.io.Serializable;

public class AppoinmentClubInfo implements Serializable{
	/**
	 * Fixed, so serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	String breviaryPictures;
	String clubDES;
	String clubPictures;
	String clubName;
	String clubID;
	String clubAddress;
	String clubTel;
	public String getBreviaryPictures() {
		return breviaryPictures;
	}
	public void setBreviaryPictures(String breviaryPictures) {
		this.breviaryPictures = breviaryPictures;
	}
	public String getClubDES() {
		return clubDES;
	}
	public void setClubDES(String clubDES) {
		this.clubDES = clubDES;
	}
	public String getClubPictures() {
		return clubPictures;
	}
	public void setClubPictures(String clubPictures) {
		this.clubPictures = clubPictures;
	}
	public String getClubName() {
		return clubName;
	}
	public void setClubName(String clubName) {
		this.clubName = clubName;
	}
	public String getClubID() {
		return clubID;
	}
	public void setClubID(String clubID) {
		this.clubID = clubID;
	}
	public String getClubAddress() {
		return clubAddress;
	}
	public void setClubAddress(String clubAddress) {
		this.clubAddress = clubAddress;
	}
	public String getClubTel() {
		return clubTel;
	}
	public void setClubTel(String clubTel) {
		this.clubTel = clubTel;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	/**
	 * Declared after its accessors. Like every other field here it is a package-private String.
	 */
	String distance;
}
