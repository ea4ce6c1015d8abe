/*
 * Holds a notice's time text and its content. Decrypt the content with
 * BlowfishUtils.decryptString, which returns null for bad input.
 */
package info;

/**
 * A notice; content is Blowfish ciphertext.
 */
public class MyMessageInfo{
	String time;
	String content;
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
