/*
 * Holds a labelled profile whose capital defaults to 100000 and rate to 5.
 */
package app.model.rank;

public class Profile extends BaseModel {
	public String label;
	public int level;
	/* 账户初始总金额 */
	public double capital = 100000;
	/* 涨跌幅限制 */
	public float rate = 5f;
	public String balance = "0";
	public float minValue;
	public float maxValue;
	public String note = "";
	public double ratio;

	public Profile() {

	}

	public Profile(String label) {
		this.label = label;
	}

	@Override
	public String toString() {

		// For new Profile("A") this gives A, 100000.0, 0.0, 0.0 and 5.0 separated by tabs.
		return label + "\t" + capital + "\t" + minValue + "\t" + maxValue + "\t" + rate;
	}

}
