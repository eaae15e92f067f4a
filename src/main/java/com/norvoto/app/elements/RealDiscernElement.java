/*
 * Parses a questionnaire into its id, title and description plus one RealQuestionElement per
 * questions entry, and each of those parses its own answer options.
 */
package com.norvoto.app.elements;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealDiscernElement extends BaseElement {

	public String mDiscernId;
	public String mDiscernTitle;
	public String mDiscernDescription;
	
	public ArrayList<RealQuestionElement> mDiscernQuestion;
	
	public RealDiscernElement() {
		mDiscernQuestion = new ArrayList<RealQuestionElement>();
	}
	
	@Override
	public void parseJson(JSONObject jsonObject) throws Exception {
		mDiscernId          = jsonObject.optString("nid");
		mDiscernTitle       = jsonObject.optString("nairename");
		mDiscernDescription = jsonObject.optString("description");
		
		// A missing key or a non-array value is skipped, which leaves the list empty.
		if (jsonObject.has("questions")) {
			JSONArray questionArr = jsonObject.optJSONArray("questions");
			
			if (questionArr != null) {
				for (int index = 0; index < questionArr.length(); index++) {
					// Each entry must be a JSON object; any other type makes the cast throw, and
					// the questions read before it remain in the list.
					JSONObject questionObject = (JSONObject) questionArr.get(index);
					RealQuestionElement realQuestion = new RealQuestionElement();
					realQuestion.parseJson(questionObject);
					
					mDiscernQuestion.add(realQuestion);
				}
			}
		}
	}
}
