/*
 * Item source for a WheelView: item count, label at each index and widest label length.
 */
package timepicker;

public interface WheelAdapter {

	public int getMaximumLength();

	public int getItemsCount();

	public String getItem(int index);

}
