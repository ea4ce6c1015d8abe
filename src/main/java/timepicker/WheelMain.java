/*
 * Builds and reads a date picker from five WheelView widgets in a given layout, with optional hour
 * and quarter-hour wheels. It offers a seven-day window that starts at BaseApplication's day
 * within its month (0-based) and year. initDateTimePicker fills each wheel's adapter and mirrors
 * its values in the years, months and days lists; the year and month listeners swap the day range
 * when the window crosses into the next month or year. getTime turns the current wheel indices
 * back into values through those lists, so adapters and lists must stay in step. Call order:
 * construct, assign screenheight, call initDateTimePicker, then call getTime.
 */
package timepicker;

import android.view.View;

import application.BaseApplication;

import com.example.doemo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WheelMain {

	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours ;
	private WheelView wv_mins;
	/**
	 * When true, the hour and minute wheels are shown and getTime appends " HH:mm". The
	 * one-argument constructor sets it false.
	 */
	private boolean hasSelectTime;
	/**
	 * Read only by initDateTimePicker to size the wheel text. Left at 0 it yields a text size of
	 * 0, so assign it before that call.
	 */
	public int screenheight;
	private static int START_YEAR = 1990, END_YEAR = 2100;
	/**
	 * True when the window overflows December (month 11). The tail then falls in the next year and
	 * is reached through the year wheel instead of the month wheel.
	 */
	private boolean hasTwoYear = false;
	/**
	 * True when reference day + 6 runs past the end of the reference month, so the window spans
	 * two months.
	 */
	private boolean hasTwoMonth = false;
	/**
	 * years, months and days hold the values each wheel shows, in wheel order. getTime looks them
	 * up by the wheel's current index, so each list must be rebuilt whenever its wheel's adapter
	 * changes.
	 */
	private List<Integer> years;
	private List<Integer> months;
	private List<Integer> days;
	private List<Integer> hours;
	private List<Integer> mins;

	/**
	 * Time wheels are disabled. The view must contain the year, month, day, hour and min wheel ids
	 * looked up by initDateTimePicker.
	 */
	public WheelMain(View view) {
		super();
		this.view = view;
		hasSelectTime = false;
		setView(view);
	}

	public WheelMain(View view, boolean hasSelectTime) {
		super();
		this.view = view;
		this.hasSelectTime = hasSelectTime;
		setView(view);
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}
	
	public static int getSTART_YEAR() {
		return START_YEAR;
	}

	public static void setSTART_YEAR(int sTART_YEAR) {
		START_YEAR = sTART_YEAR;
	}

	public static int getEND_YEAR() {
		return END_YEAR;
	}

	public static void setEND_YEAR(int eND_YEAR) {
		END_YEAR = eND_YEAR;
	}

	/**
	 * Passes hour 0 and minute 0; these only matter when hasSelectTime is true.
	 */
	public void initDateTimePicker(int year, int month, int day) {
		this.initDateTimePicker(year,month,day,0,0);
	}

	/**
	 * month is 0-based like BaseApplication.month. year, month and day must lie inside the window,
	 * because each one becomes a wheel index by subtracting the window's start. Must run before
	 * getTime, which reads the lists filled here.
	 */
	public void initDateTimePicker(final int year, final int month,
			final int day, final int h, final int m) {

		// 1-based month numbers with 31 and 30 days. A month in neither list is February, whose
		// length comes from the leap-year test.
		final String months_big[] = { "1", "3", "5", "7", "8", "10", "12" };
		final String months_little[] = { "4", "6", "9", "11" };

		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);

		/**
		 * 年月日
		 */
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setCyclic(false);

		// Different year: only the days spilling into the next month are offered, starting at 1.
		// endDay = 6 - (month length - reference day); for example, reference day 28 in a 31-day
		// month gives 6 - 3 = 3, so days 1..3.
		if (year != BaseApplication.year) {// 当不是当前年份的时候
			int endDay = 0;
			if (list_big.contains(String.valueOf(month + 1))) {
				endDay = 6 - (31 - BaseApplication.day);
			} else if (list_little.contains(String.valueOf(month + 1))) {// 小月
				endDay = 6 - (30 - BaseApplication.day);
			} else {
				// 闰年
				if ((year % 4 == 0 && year % 100 != 0) || (year % 400) == 0) {
					endDay = 6 - (29 - BaseApplication.day);
				} else if (BaseApplication.day + 6 >= 28) {
					endDay = 6 - (28 - BaseApplication.day);
				}
			}
			hasTwoMonth = true;
			setDay(1, endDay);
			// Days start at 1 here, so day d sits at index d - 1.
			wv_day.setCurrentItem(day - 1);

		} else {// 当前年
			// Same year: take the reference month's length L. If day + 6 > L the window spans two
			// months, and the selected month decides which part the day wheel shows.
			if (list_big.contains(String.valueOf((BaseApplication.month + 1)))) {
				if (BaseApplication.day + 6 > 31) {
					hasTwoMonth = true;
					if (month == BaseApplication.month) {// 选中的是当前月
						setDay(BaseApplication.day, 31);
					} else {
						setDay(1, 6 - (31 - BaseApplication.day));
					}
				} else {
					hasTwoMonth = false;
					setDay(BaseApplication.day, BaseApplication.day + 6);
				}
			} else if (list_little.contains(String
					.valueOf((BaseApplication.month + 1)))) {
				// Example: reference day 27 with L = 30 gives 33 > 30, so the reference month
				// shows 27..30 and the next month shows 1..(6 - 3) = 1..3.
				if (BaseApplication.day + 6 > 30) {
					hasTwoMonth = true;
					if (month == BaseApplication.month) {// 选中的是当前月
						setDay(BaseApplication.day, 30);
					} else {
						setDay(1, 6 - (30 - BaseApplication.day));
					}
				} else {
					hasTwoMonth = false;
					setDay(BaseApplication.day, BaseApplication.day + 6);
				}
			} else {
				// 闰年
				if ((year % 4 == 0 && year % 100 != 0) || (year % 400) == 0) {
					if (BaseApplication.day + 6 > 29) {
						hasTwoMonth = true;
						if (month == BaseApplication.month) {// 选中的是当前月
							setDay(BaseApplication.day, 29);
						} else {
							setDay(1, 6 - (29 - BaseApplication.day));
						}
					} else {
						hasTwoMonth = false;
						setDay(BaseApplication.day, BaseApplication.day + 6);
					}
				} else {
					if (BaseApplication.day + 6 > 28) {
						hasTwoMonth = true;
						if (month == BaseApplication.month) {// 选中的是当前月
							setDay(BaseApplication.day, 28);
						} else {
							setDay(1, 6 - (28 - BaseApplication.day));
						}
					} else {
						hasTwoMonth = false;
						setDay(BaseApplication.day, BaseApplication.day + 6);
					}
				}
			}
			// The index is relative to the first day offered: day - reference day in the reference
			// month, day - 1 in the following month.
			wv_day.setCurrentItem(month == BaseApplication.month ? day
					- BaseApplication.day : day - 1);
		}
		wv_day.setLabel("日");

		if (hasTwoMonth && BaseApplication.month == 11) {
			hasTwoYear = true;
		} else {
			hasTwoYear = false;
		}
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new WheelAdapter() {
			@Override
			public int getMaximumLength() {
				return 2;
			}

			@Override
			public int getItemsCount() {
				// Two entries only when the second month is in the same year. For a December
				// overflow the next month is reached through the year wheel, so one entry remains.
				return (BaseApplication.year == year
						&& hasTwoMonth && BaseApplication.month < 11) ? 2 : 1;
			}

			@Override
			public String getItem(int index) {
				String s = null;
				// In the next year only January can appear, as "1". In the reference year, index 0
				// is the reference month and index 1 the month after, both 1-based.
				if (BaseApplication.year != year) {
					s = Integer.toString(1);
				} else {
					switch (index) {
					case 0:
						s = Integer.toString(BaseApplication.month + 1);
						break;
					case 1:
						s = Integer.toString(BaseApplication.month + 2);
						break;
					}
				}
				return s;
			}

		});
		// Mirrors the month adapter's items so getTime can map the index back to a month number.
		months = new ArrayList<Integer>();
		if (BaseApplication.year != year) {
			months.add(1);
		} else {
			if (hasTwoMonth && BaseApplication.month != 11) {
				months.add(BaseApplication.month + 1);
				months.add(BaseApplication.month + 2);
			} else {
				months.add(BaseApplication.month + 1);
			}
		}
		wv_month.setCyclic(false);
		wv_month.setLabel("月");
		// 0 selects the reference month and 1 the following month.
		wv_month.setCurrentItem(month - BaseApplication.month);

		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new WheelAdapter() {
			@Override
			public int getMaximumLength() {
				return 4;
			}

			@Override
			public int getItemsCount() {
				// The reference year, plus the next year only when the window crosses December.
				return hasTwoYear ? 2 : 1;
			}

			@Override
			public String getItem(int index) {
				return Integer.toString(BaseApplication.year + index);
			}
		});
		years = new ArrayList<Integer>();
		if (hasTwoYear) {
			years.add(BaseApplication.year);
			years.add(BaseApplication.year + 1);
		} else {
			years.add(BaseApplication.year);
		}
		wv_year.setCyclic(false);
		wv_year.setLabel("年");
		// 0 selects the reference year and 1 the next year.
		wv_year.setCurrentItem(year - BaseApplication.year);

		/**
		 * 时分
		 */
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);

		if (hasSelectTime) {
			wv_hours.setVisibility(View.VISIBLE);
			wv_mins.setVisibility(View.VISIBLE);
			// The hour index is h - 8 and getTime adds 8 back, matching the adapter's start of 8;
			// h = 14 is index 6.
			wv_hours.setAdapter(new NumericWheelAdapter(8, 23));
			wv_hours.setCyclic(false);
			wv_hours.setLabel("时");
			wv_hours.setCurrentItem(h - 8);

			// Minutes come in quarter hours, labelled 0, 15, 30 and 45 by index.
			wv_mins.setAdapter(new WheelAdapter() {
				@Override
				public int getMaximumLength() {
					return 2;
				}

				@Override
				public int getItemsCount() {
					return 4;
				}

				@Override
				public String getItem(int index) {
					String s = null;
					switch (index) {
					case 0:
						s = Integer.toString(0);
						break;
					case 1:
						s = Integer.toString(15);
						break;
					case 2:
						s = Integer.toString(30);
						break;
					case 3:
						s = Integer.toString(45);
						break;
					}
					return s;
				}
			});
			wv_mins.setCyclic(false);
			wv_mins.setLabel("分");
			// Only 0, 15, 30 or 45 select a minute. Any other m leaves the minute wheel's current
			// item unchanged.
			switch (m) {
			case 0:
				wv_mins.setCurrentItem(0);
				break;
			case 15:
				wv_mins.setCurrentItem(1);
				break;
			case 30:
				wv_mins.setCurrentItem(2);
				break;
			case 45:
				wv_mins.setCurrentItem(3);
				break;
			}
		} else {
			// getTime does not read the hidden wheels in this mode, though they still receive
			// TEXT_SIZE below.
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}

		// Acts only when hasTwoYear is true. oldValue 0 means leaving the reference year: the
		// month becomes January and the days become the 7 - days.size() left after the December
		// part still held in days, so 28..31 (4 days) leaves 1..3. Otherwise the reference month's
		// part is rebuilt from the reference day, capped by the length of the initial month
		// argument.
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, final int oldValue,
					int newValue) {
				if (hasTwoYear) {
					months.clear();
					if (oldValue == 0) {
						months.add(1);
						setDay(1, 7 - days.size());
					} else {
						months.add(BaseApplication.month + 1);
						if (list_big
								.contains(String.valueOf((month + 1)))) {
							if (BaseApplication.day + 6 >= 31) {
								setDay(BaseApplication.day, 31);
							} else {
								setDay(BaseApplication.day, BaseApplication.day + 6);
							}
						} else if (list_little.contains(String
								.valueOf((month + 1)))) {
							if (BaseApplication.day + 6 >= 30) {
								setDay(BaseApplication.day, 30);
							} else {
								setDay(BaseApplication.day, BaseApplication.day + 6);
							}
						} else {
							// 闰年
							if ((year % 4 == 0 && year % 100 != 0)
									|| (year % 400) == 0) {
								if (BaseApplication.day + 6 >= 29) {
									setDay(BaseApplication.day, 29);
								} else {
									setDay(BaseApplication.day, BaseApplication.day + 6);
								}
							} else {
								if (BaseApplication.day + 6 >= 28) {
									setDay(BaseApplication.day, 28);
								} else {
									setDay(BaseApplication.day, BaseApplication.day + 6);
								}
							}
						}
					}
					// Every wheel returns to its first item, because an old index may not exist in
					// the new range; for example, index 3 is missing from a 3-day list.
					wv_month.setCurrentItem(0);
					wv_day.setCurrentItem(0);
					wv_hours.setCurrentItem(0);
					wv_mins.setCurrentItem(0);

					// A single-entry month adapter matching the rebuilt months list: "1" for the
					// next year, otherwise the reference month.
					wv_month.setAdapter(new WheelAdapter() {
						@Override
						public int getMaximumLength() {
							return 2;
						}

						@Override
						public int getItemsCount() {
							return 1;
						}

						@Override
						public String getItem(int index) {
							return oldValue == 0 ? Integer.toString(1)
									: Integer
											.toString((BaseApplication.month + 1));
						}
					});

				}

			}
		};
		// Acts only when both months fall in the same year. oldValue 0 means moving to the second
		// month, so days become 1..(7 - days.size()); 27..30 in the first month leaves 1..3.
		// Otherwise the first month's range from the reference day is rebuilt. The month adapter
		// and the months list stay unchanged.
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, final int oldValue,
					int newValue) {

				if (!hasTwoYear) {// 判断是不是有两个年

					wv_day.setCurrentItem(0);
					wv_hours.setCurrentItem(0);
					wv_mins.setCurrentItem(0);

					if (oldValue == 0) {
						setDay(1, 7 - days.size());
					} else {
						if (list_big
								.contains(String.valueOf((BaseApplication.month + 1)))) {
							// At equality (day + 6 == length) both branches give the same range,
							// so the result is reference day..min(length, day + 6).
							if (BaseApplication.day + 6 >= 31) {
								setDay(BaseApplication.day, 31);
							} else {
								setDay(BaseApplication.day, BaseApplication.day + 6);
							}
						} else if (list_little.contains(String
								.valueOf((BaseApplication.month + 1)))) {
							if (BaseApplication.day + 6 >= 30) {
								setDay(BaseApplication.day, 30);
							} else {
								setDay(BaseApplication.day, BaseApplication.day + 6);
							}
						} else {
							// 闰年
							if ((year % 4 == 0 && year % 100 != 0)
									|| (year % 400) == 0) {
								if (BaseApplication.day + 6 >= 29) {
									setDay(BaseApplication.day, 29);
								} else {
									setDay(BaseApplication.day, BaseApplication.day + 6);
								}
							} else {
								if (BaseApplication.day + 6 >= 28) {
									setDay(BaseApplication.day, 28);
								} else {
									setDay(BaseApplication.day, BaseApplication.day + 6);
								}
							}
						}
					}
				}
			}
		};

		// Attached after the initial setCurrentItem calls, so those initial selections run without
		// these listeners.
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);

		// Integer division happens first. A screenheight of 1920 gives (1920/110)*3 = 17*3 = 51
		// with time wheels and (1920/100)*4 = 19*4 = 76 without them.
		int textSize = 0;
		if (hasSelectTime) {
			textSize = (screenheight / 110) * 3;
		} else {
			textSize = (screenheight / 100) * 4;
		}

		// Applied to all five wheels, including the hidden hour and minute wheels.
		wv_day.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_year.TEXT_SIZE = textSize;
		wv_hours.TEXT_SIZE = textSize;
		wv_mins.TEXT_SIZE = textSize;

	}

	/**
	 * Replaces the day wheel's adapter with startDay..endDay inclusive and rebuilds days to match,
	 * so index i stands for startDay + i; setDay(27, 30) gives 4 items, 27..30. If endDay <
	 * startDay the list is empty.
	 */
	private void setDay(final int startDay, final int endDay) {
		wv_day.setAdapter(new WheelAdapter() {

			@Override
			public int getMaximumLength() {
				return 2;
			}

			@Override
			public int getItemsCount() {
				return endDay - startDay + 1;
			}

			@Override
			public String getItem(int index) {
				return Integer.toString((startDay + index));
			}

		});
		// A new list replaces the old one. Callers passing 7 - days.size() have that argument
		// evaluated before this point, so it uses the previous size.
		days = new ArrayList<Integer>();
		for (int i = 0; i < endDay - startDay + 1; i++) {
			days.add(startDay + i);
		}
	}

	/**
	 * Formats the selection as year-MM-dd, adding " HH:mm" when time wheels are shown. Month and
	 * day are zero-padded below 10, so months value 5 and days value 3 give "-05-03".
	 */
	public String getTime() {
		StringBuffer sb = new StringBuffer();

		if (!hasSelectTime) {
			// Without time wheels the indices are mapped through the same years, months and days
			// lists.
			String month = (months.get(wv_month.getCurrentItem()) < 10) ? "0"
					+ months.get(wv_month.getCurrentItem()) : ""
					+ months.get(wv_month.getCurrentItem());
			String day = (days.get(wv_day.getCurrentItem()) < 10) ? "0"
					+ days.get(wv_day.getCurrentItem()) : ""
					+ days.get(wv_day.getCurrentItem());
			sb.append(
					years.get(wv_year.getCurrentItem()))
					.append("-").append(month).append("-").append(day);
		} else {
			String month1 = months.get(wv_month.getCurrentItem()) < 10 ? "0" + months.get(wv_month.getCurrentItem()) : "" + months.get(wv_month.getCurrentItem());
			String day1 = days.get(wv_day.getCurrentItem()) < 10 ? "0" + days.get(wv_day.getCurrentItem()) : "" + days.get(wv_day.getCurrentItem());
			 // The hour value is index + 8, matching the hour adapter's start; index 6 gives "14".
			 String hour = ((wv_hours.getCurrentItem()+8) < 10) ?
			 "0"+(wv_hours.getCurrentItem()+8) : "" +
			 (wv_hours.getCurrentItem()+8);
			// Preset to "00" so an index outside 0..3 still produces a minute string.
			String min = "00";
			switch (wv_mins.getCurrentItem()) {
			case 0:
				min = "00";
				break;
			case 1:
				min = "15";
				break;
			case 2:
				min = "30";
				break;
			case 3:
				min = "45";
				break;
			}
			sb.append(years.get(wv_year.getCurrentItem())).append("-").append(month1)
					.append("-").append(day1).append(" ").append(hour)
					.append(":").append(min);
		}

		return sb.toString();
	}

}
