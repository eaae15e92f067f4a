/*
 * Holds one lesson's largeId and smallId together with its open, passed, score and count state,
 * all set directly by callers.
 */
package com.seldelor.app.elements;

import org.json.JSONObject;

public class LessonElement extends BaseElement {

	/**
	 * 节次ID
	 */
	public int largeId;
	/**
	 * 章节ID
	 */
	public int smallId;
	/**
	 * 是否开启
	 */
	public boolean open;
	/**
	 * 是否通过
	 */
	public boolean passed;
	/**
	 * 得分
	 */
	public int score = 0;
	/**
	 * 次数
	 */
	public int pcount=0;

	public LessonElement() {
		super();
	}

	/**
	 * Also prints the pair to standard output, e.g. 2=3 for large 2 and small 3.
	 */
	public LessonElement(int large, int small) {
		largeId = large;
		smallId = small;
		System.out.println(largeId + "=" + smallId);
	}

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
	}

	@Override
	public String toString() {
		// Order is largeId, smallId, open, score, passed; pcount is left out.
		return largeId + "\t" + smallId + "\t" + open + "\t" + score + "\t"
				+ passed;
	}
}
