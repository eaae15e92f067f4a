/*
 * Reads phone, agreement and state from the response, leaving the defaults when the object is
 * null.
 */
package com.norvoto.app.response;

import org.json.JSONObject;

public class UnregisterInfoResponse extends JsonResponse {


    public String phoneStr = "";
    public String agreementUrl = "";
    public int state;

    @Override
    public void parserJson(JSONObject rootObj) throws Exception {
        if (rootObj != null) {
            phoneStr = rootObj.optString("phone");
            agreementUrl = rootObj.optString("agreement");
            // A missing or non-numeric state throws NumberFormatException, since optString then
            // returns text that parseInt rejects.
            state = Integer.parseInt(rootObj.optString("state"));
        }
    }

}
