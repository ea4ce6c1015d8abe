/*
 * Wraps a list of slot indexes so it can be put in an Intent as one Serializable. setStr stores
 * the given list without copying it.
 */
package info;

import java.io.Serializable;
import java.util.List;

/**
 * The chosen time slots, carried between screens.
 */
public class ListInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	List<Integer> str;
	public List<Integer> getStr() {
		return str;
	}
	public void setStr(List<Integer> str) {
		this.str = str;
	}
}
