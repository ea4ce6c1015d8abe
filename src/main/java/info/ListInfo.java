package info;

import java.io.Serializable;

/**
 * The chosen time slots, carried between screens.
 */
public class ListInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	java.util.List<Integer> str;
	public java.util.List<Integer> getStr() {
		return str;
	}
	public void setStr(java.util.List<Integer> str) {
		this.str = str;
	}
}
