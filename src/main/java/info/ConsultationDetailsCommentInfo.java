/*
 * Holds a review's author, its creation time and the combined content string. Splitting "Great&5"
 * on '&' gives the text "Great" and the rating "5".
 */
package info;

/**
 * A review of a coach; messageContent is "text&rating".
 */
public class ConsultationDetailsCommentInfo{
	String name;
	String created;
	String messageContent;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public String getMessageContent() {
		return messageContent;
	}
	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}
}
