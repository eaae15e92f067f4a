/*
 * Parses a login reply: the nested userInfo object fills userEl, then the top-level token string
 * is stored on that same element.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.UserElement;

import org.json.JSONObject;

public class UserLoginResponse extends JsonResponse{
	public UserElement userEl=new UserElement();
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		JSONObject userInfoObj=jsonObj.optJSONObject("userInfo");
		this.userEl.parseJson(userInfoObj);
		this.userEl.token=jsonObj.optString("token");
	}

}
