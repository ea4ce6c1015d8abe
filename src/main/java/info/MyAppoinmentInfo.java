/*
 * Holds one booking as listed for the user: its number, name and type, who it is from and to, the
 * time, product, club and travel time. It also has status strings for the booking, its comment,
 * its cancellation and two confirmations, each beside a same-named plain field. Every field is a
 * String copied from the server unchanged, and nothing here works out whether a booking can be
 * cancelled, confirmed or reviewed.
 */
package info;

/**
 * A booking as getUserAppoint lists it.
 */
public class MyAppoinmentInfo{
	/**
	 * Status codes are text, so compare them with equals; == on strings compares references and
	 * fails for values parsed from JSON.
	 */
	String status;
	String commentStatus;
	String cancelStatus;
	String comment;
	String cancel;
	String confirmStatus;
	String smConfirmStatus;
	String confirm;
	String smConfirm;
	String appointNo;
	String appointName;
	String appointType;
	String toName;
	/**
	 * appointTime and roadTime keep the server's formatting. Nothing is parsed here, so bad text
	 * only shows up where a caller converts it.
	 */
	String appointTime;
	String productName;
	String roadTime;
	String clubName;
	String toUser;
	String fromUser;
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getCommentStatus() {
		return commentStatus;
	}
	public void setCommentStatus(String commentStatus) {
		this.commentStatus = commentStatus;
	}
	public String getCancelStatus() {
		return cancelStatus;
	}
	public void setCancelStatus(String cancelStatus) {
		this.cancelStatus = cancelStatus;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getCancel() {
		return cancel;
	}
	public void setCancel(String cancel) {
		this.cancel = cancel;
	}
	public String getConfirmStatus() {
		return confirmStatus;
	}
	public void setConfirmStatus(String confirmStatus) {
		this.confirmStatus = confirmStatus;
	}
	public String getSmConfirmStatus() {
		return smConfirmStatus;
	}
	public void setSmConfirmStatus(String smConfirmStatus) {
		this.smConfirmStatus = smConfirmStatus;
	}
	public String getConfirm() {
		return confirm;
	}
	public void setConfirm(String confirm) {
		this.confirm = confirm;
	}
	public String getSmConfirm() {
		return smConfirm;
	}
	public void setSmConfirm(String smConfirm) {
		this.smConfirm = smConfirm;
	}
	public String getAppointNo() {
		return appointNo;
	}
	public void setAppointNo(String appointNo) {
		this.appointNo = appointNo;
	}
	public String getAppointName() {
		return appointName;
	}
	public void setAppointName(String appointName) {
		this.appointName = appointName;
	}
	public String getAppointType() {
		return appointType;
	}
	public void setAppointType(String appointType) {
		this.appointType = appointType;
	}
	public String getToName() {
		return toName;
	}
	public void setToName(String toName) {
		this.toName = toName;
	}
	public String getAppointTime() {
		return appointTime;
	}
	public void setAppointTime(String appointTime) {
		this.appointTime = appointTime;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getRoadTime() {
		return roadTime;
	}
	public void setRoadTime(String roadTime) {
		this.roadTime = roadTime;
	}
	public String getClubName() {
		return clubName;
	}
	public void setClubName(String clubName) {
		this.clubName = clubName;
	}
	public String getToUser() {
		return toUser;
	}
	public void setToUser(String toUser) {
		this.toUser = toUser;
	}
	public String getFromUser() {
		return fromUser;
	}
	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}
}
