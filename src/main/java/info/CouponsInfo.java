/*
 * Holds a coupon's value, name, validity dates, description and status as server strings. Nothing
 * here compares dates or parses the price. Any status other than "0", null included, therefore
 * means the coupon can't be used.
 */
package info;

/**
 * A coupon; status "0" means it can still be used.
 */
public class CouponsInfo{
	String price;
	String name;
	String startDate;
	String endDate;
	String describtion;
	String status;
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getDescribtion() {
		return describtion;
	}
	public void setDescribtion(String describtion) {
		this.describtion = describtion;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
