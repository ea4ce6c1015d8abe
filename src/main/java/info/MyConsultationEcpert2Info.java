/*
 * Holds one free question or answer: the asker's avatar, name and account, the content, its
 * creation time and the question id.
 */
package info;

/**
 * A free question or its answer; content is Blowfish ciphertext.
 */
public class MyConsultationEcpert2Info{
	String userLogo;
	String userName;
	String account;
	/**
	 * Pass this through BlowfishUtils.decryptString before showing it. That method returns null
	 * for text that isn't valid ciphertext, so check for null.
	 */
	String content;
	String created;
	String questionID;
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
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public String getQuestionID() {
		return questionID;
	}
	public void setQuestionID(String questionID) {
		this.questionID = questionID;
	}
}
