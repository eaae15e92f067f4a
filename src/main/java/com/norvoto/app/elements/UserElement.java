package com.norvoto.app.elements;

import com.telvavan.app.lib.assigner.request.RequestTask;
import com.norvoto.app.network.CommuConst;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息. parseJson reads the user object of the login replies and the "userinfo" objects
 * nested in list items; the declared defaults apply to the keys the server does not send.
 */
public class UserElement extends BaseElement {
    public String userId;
    public String userCode;
    public String nickName;
    public String iconUrl = "";
    public String mobile;
    public String sex;
    public String sign;
    public String investType;
    public String token;
    public String userSource;

    public int level = 1;
    public String title = "玩股牛娃";
    public String coins = "100";
    public int fansNumber = 0;
    public long created;

    /**
     * 会员服务: codes of the services the user holds, their latest expiry and the server time
     * they are counted from.
     */
    public ArrayList<String> serviceArr = new ArrayList<String>();
    public long vipEndTime;
    public long serviceTime;

    public UserElement() {
        super();
    }

    @Override
    public void parseJson(JSONObject jsonObj) {
        userId = jsonObj.optString("userId", "");
        userCode = jsonObj.optString("name", "");
        nickName = jsonObj.optString("nickname", "");
        iconUrl = jsonObj.optString("avatar", "");
        mobile = jsonObj.optString("mobileNo", "");
        sex = jsonObj.optString("sex", "");
        sign = jsonObj.optString("sign", "");
        investType = jsonObj.optString("investType", "");
        token = jsonObj.optString("token", "");
        userSource = jsonObj.optString("userFrom", "");
        // The server time of this login; a missing key keeps 0.
        serviceTime = jsonObj.optLong("loginTime", 0);
    }

    public void parseBody(RequestTask task) {
        // The server's loginName is sent from userId.
        task.addParams("loginName", userId);
        task.addParams("deviceNo", CommuConst.IMIE);
        task.addParams("userSource", userSource);
        task.addParams("avatars", iconUrl);
        task.addParams("nickName", nickName);
        task.addParams("downloadChannel", CommuConst.CHANNEL);
        task.addParams("operateSystem", "Android");
        task.addParams("userSex", sex);
    }

    /**
     * The user as handed to web pages: id, nickname and icon.
     */
    public JSONObject getShareUser() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("nickName", nickName);
            json.put("iconUrl", iconUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
