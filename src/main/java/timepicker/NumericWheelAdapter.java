/*
 * Maps index to min + index, zero-padded to two digits; with min 0, index 5 gives "05".
 */
package timepicker;

/**
 * The numbers from min to max, two digits at least.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private final int min, max;

	public NumericWheelAdapter(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public int getMaximumLength() {
		// Never less than 2, because of the two-digit padding.
		return Math.max(2, Math.max(String.valueOf(max).length(), String.valueOf(min).length()));
	}

	@Override
	public int getItemsCount() {
		return max - min + 1;
	}

	@Override
	public String getItem(int index) {
		// Out-of-range indexes give null; with min 1 and max 12 there are 12 items, so index 12 is
		// null.
		return index >= 0 && index < getItemsCount() ? String.format("%02d", min + index) : null;
	}
}
