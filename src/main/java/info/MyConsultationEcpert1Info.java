/*
 * Holds one conversation partner in the expert's list: avatar, name, account, the last message
 * text and the user id. msgLast is stored exactly as received; nothing here decrypts or trims it.
 */
package info;

/**
 * A user an expert has talked with.
 */
public class MyConsultationEcpert1Info{
	String userLogo;
	String userName;
	String account;
	String msgLast;
	String userID;
	public String getUserLogo() {
		return userLogo;
	}
	public void setUserLogo(String userLogo) {
		this.userLogo = userLogo;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getMsgLast() {
		return msgLast;
	}
	public void setMsgLast(String msgLast) {
		this.msgLast = msgLast;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
}
