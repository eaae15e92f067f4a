/*
 * Holds one user's trading account figures and renders them as one tab-separated line; every new
 * instance starts with a balance of 10000.
 */
package com.seldelor.app.elements;

import org.json.JSONObject;

public class AccountElement extends BaseElement {

	public String userId;

	public double account = 10000;
	/**
	 * 总收益（帐户-10000）%
	 */
	public float totalRise;
	/**
	 * 交易总次数
	 */
	public float totalTimes;
	/**
	 * 最近一月交易次数
	 */
	public float useTimes;

	public double golds;

	public float rise;

	public AccountElement() {
		super();
	}

	public AccountElement(String uid) {
		userId = uid;
	}

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
	}

	@Override
	public String toString() {
		// Columns run userId, account, totalRise, totalTimes, useTimes; golds and rise do not
		// appear.
		return userId + "\t" + account + "\t" + totalRise + "\t" + totalTimes
				+ "\t" + useTimes;
	}
}
