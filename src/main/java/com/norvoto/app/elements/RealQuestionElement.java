/*
 * Parses one question with its id, its text and a multiple-choice flag that is false when absent,
 * and turns each options entry into a RealAnswerElement.
 */
package com.norvoto.app.elements;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealQuestionElement extends BaseElement {

	public String mQuestionId;
	public String mQuestionTxt;
	
	public boolean mQuestionIsMultiple;
	
	public ArrayList<RealAnswerElement> mQuestionAnswerArr;
	
	public RealQuestionElement() {
		mQuestionAnswerArr = new ArrayList<RealAnswerElement>();
	}
	
	@Override
	public void parseJson(JSONObject jsonObject) throws Exception {
		mQuestionId = jsonObject.optString("qid");
		mQuestionTxt = jsonObject.optString("question");
		mQuestionIsMultiple = jsonObject.optBoolean("ismultiple");
		
		// A missing or non-array options value leaves the list empty, and a non-object entry makes
		// the cast throw.
		if (jsonObject.has("options")) {
			JSONArray optionArr = jsonObject.optJSONArray("options");
			if (optionArr != null) {
				for (int index = 0; index < optionArr.length(); index++) {
					JSONObject optionObject = (JSONObject) optionArr.get(index);
					RealAnswerElement realAnswer = new RealAnswerElement();
					realAnswer.parseJson(optionObject);
					
					// Entries are appended, so parsing twice into one instance keeps the earlier
					// options too.
					mQuestionAnswerArr.add(realAnswer);
				}
			}
		}
	}

}
