/*
 * Holds one chat message: who sent it to whom, with avatars, the content, the type and state as
 * server strings, and two flags the client sets. The full constructor fills every field in order.
 * The empty constructor leaves the strings and time null and the flags false, for the setters to
 * fill. Content is stored as given, so decrypting or decoding it by type is left to the reader.
 */
package info;

import java.util.Date;

/**
 * A chat message (chatMessageList.msgList). type: "0" text (Blowfish ciphertext from the server),
 * "1" an image URL, "2" a voice recording as Base64 text. isSend tells whether the viewer sent it.
 */
public class Message {
	String type;
	String state;
	String fromUserName;
	String fromUserAvatar;
	/**
	 * toUserName and toUserAvatar have no accessors here; only the full constructor sets them.
	 */
	String toUserName;
	String toUserAvatar;
	String content;
	boolean isSend;
	boolean sendSucces;
	/**
	 * time is a Date the client can sort on, while created is the server's own text timestamp. The
	 * two are kept side by side, and neither is derived from the other here.
	 */
	Date time;
	String created;
	public Message() {
	}
	public Message(String type, String state, String fromUserName, String fromUserAvatar, String toUserName,
			String toUserAvatar, String content, boolean isSend, boolean sendSucces, Date time, String created) {
		this.type = type;
		this.state = state;
		this.fromUserName = fromUserName;
		this.fromUserAvatar = fromUserAvatar;
		this.toUserName = toUserName;
		this.toUserAvatar = toUserAvatar;
		this.content = content;
		this.isSend = isSend;
		this.sendSucces = sendSucces;
		this.time = time;
		this.created = created;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getFromUserName() {
		return fromUserName;
	}
	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}
	public String getFromUserAvatar() {
		return fromUserAvatar;
	}
	public void setFromUserAvatar(String fromUserAvatar) {
		this.fromUserAvatar = fromUserAvatar;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public boolean getIsSend() {
		return isSend;
	}
	public void setIsSend(boolean isSend) {
		this.isSend = isSend;
	}
	public boolean getSendSucces() {
		return sendSucces;
	}
	public void setSendSucces(boolean sendSucces) {
		this.sendSucces = sendSucces;
	}
	public Date getTime() {
		return time;
	}
	public void setTime(Date time) {
		this.time = time;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
}
