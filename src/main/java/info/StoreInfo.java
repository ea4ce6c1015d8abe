/*
 * Pairs a store's id with the name ListViewAdapter shows, so a tapped position leads back to the
 * id.
 */
package info;

/**
 * A store a coach works at.
 */
public class StoreInfo{
	String id;
	String name;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
