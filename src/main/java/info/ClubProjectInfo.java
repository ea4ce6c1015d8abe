/*
 * Carries one bookable project's pictures, text and length as server strings. It is Serializable
 * so it can travel in an Intent between screens.
 */
package info;

import java.io.Serializable;

/**
 * A bookable project (getAppointItems.appointItems); time is its length in minutes.
 */
public class ClubProjectInfo implements Serializable{
	/**
	 * Explicit, so that compatible field changes keep serialized copies readable.
	 */
	private static final long serialVersionUID = 1L;
	String picUrl;
	String breviaryPictures;
	String name;
	String describe;
	String fit;
	/**
	 * Minutes as text, for example "90" for an hour and a half. Any conversion has to cope with
	 * text that isn't a number.
	 */
	String time;
	String productId;
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public String getBreviaryPictures() {
		return breviaryPictures;
	}
	public void setBreviaryPictures(String breviaryPictures) {
		this.breviaryPictures = breviaryPictures;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescribe() {
		return describe;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}
	public String getFit() {
		return fit;
	}
	public void setFit(String fit) {
		this.fit = fit;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
}
