/*
 * Represents either a single user or a chat group in one record. parseJson fills a user from
 * server JSON, trying alternative keys for the id and name and deriving the index letter.
 * groupParseJson fills a group, marks it with userType "200" and parses each member through
 * parseJson into userArr. convert copies the chat SDK's UserInfo, parseBody writes the
 * registration fields into a RequestTask, and toString gives a comma-separated summary.
 */
package com.seldelor.app.elements;

import com.telvavan.app.lib.assigner.request.RequestTask;
import com.telvavan.app.lib.utils.CharacterUtil;
import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.network.CommuConst;

import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserElement extends BaseElement {
    public String userId;
    public String nickName;

    public String userCode;
    public String iconUrl = "";
    public String bgUrl;
    public String mobile;
    public String sex;
    public String sign;
    public String investType;
    /**
     * "100" is kept for single users by this initializer, by parseJson's default and by convert,
     * while groupParseJson sets "200".
     */
    public String userType = "100";
    public String city = "中国 未知";

    public String author = "";
    public String relation = "666666";
    public String letter = "#";
    public String remark = "";
    public String silence = "false";
    
    public String token;
    public String password;
    public String pushId;
    public String rongToken;
    /**
     * Members of a group, filled by groupParseJson.
     */
    public ArrayList<UserElement> userArr = new ArrayList<>();

    public int level = 1;
    public String note = "";
    public String title = "玩股牛娃";
    public String accuracy = "0";
    public String profitRate = "0";
    public String coins = "100";
    public String pkStatus = "110";
    public String simTradeBalance = "10000";
    public String simRank = "1";
    public String simLikeNumber = "0";
    public boolean simLikeStatus = false;
    public String simBgImage;
    public String stockAge = "";
    public String winCount = "0";
    public String loseCount = "0";
    public String forecastCount;
    public String created;

	public String email;
    public String longitude;
    public String latitude;
    public String userSource;
    public boolean check;
    public boolean isInvited = false;
    
	public UserElement() {
		super();
	}
	public UserElement(String userId, String nickName, String iconUrl) {
		super();
		this.userId = userId;
		this.nickName = nickName;
		this.iconUrl = iconUrl;
	}
	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		// The id is taken from the first of "id", "userId", "playerId" and "userid" that
		// StringTools.isNull does not flag.
		userId = jsonObj.optString("id", "");
		if(StringTools.isNull(userId)){
			userId = jsonObj.optString("userId");
		}
		if(StringTools.isNull(userId)){
			userId = jsonObj.optString("playerId");
		}
		if(StringTools.isNull(userId)){
			userId = jsonObj.optString("userid");
		}
		userCode = jsonObj.optString("loginName", "");
		nickName = jsonObj.optString("nickName", "");
		if(StringTools.isNull(nickName)){
			nickName = jsonObj.optString("playerName","");
		}
		iconUrl = jsonObj.optString("avatars", "");
		bgUrl = jsonObj.optString("bgurl", "");
		mobile = jsonObj.optString("mobileNo", "");
		sex = jsonObj.optString("userSex", "");
		sign = jsonObj.optString("sign","");
		investType = jsonObj.optString("investType", "");
		// Keys read with an empty-string fallback replace the field initializers, so a payload
		// without "city" leaves city empty rather than holding the initial text.
		city = jsonObj.optString("city", "");
		userType = jsonObj.optString("userType", "100");
		stockAge = jsonObj.optString("stockAge", "");
		
		token = jsonObj.optString("token","");
		pushId = jsonObj.optString("pushId","");
		rongToken = jsonObj.optString("chatToken","");
		author = jsonObj.optString("author", "");
		
		note = jsonObj.optString("note", "");
		level = jsonObj.optInt("level", 1);

		// Read without a fallback, a missing key becomes an empty string and overwrites the
		// initial "100"; the same holds for rank, playerStatus, winCount and loseCount.
		coins = jsonObj.optString("userCoins");
		accuracy = jsonObj.optString("forecastSuccessPro", "0");
		forecastCount = jsonObj.optString("forecastFinishTotal");

		simTradeBalance = jsonObj.optString("simTradeBalance");
		// "tradeBalance" takes precedence over "simTradeBalance" whenever the key exists, even if
		// its value is empty.
		if (jsonObj.has("tradeBalance")) {
			simTradeBalance = jsonObj.optString("tradeBalance");
		}
		simRank = jsonObj.optString("rank");
		simLikeNumber = jsonObj.optString("likeCnt");
		if(StringTools.isNull(simLikeNumber)){
			simLikeNumber = "0";
		}
		simLikeStatus = jsonObj.optBoolean("beLiked");
		simBgImage = jsonObj.optString("bgImg");

		pkStatus = jsonObj.optString("playerStatus");
		remark = jsonObj.optString("remark");
		
		relation = jsonObj.optString("state", "666666");
		// Without a "created" key the current time string from DateUtil is stored.
		created = jsonObj.optString("created", DateUtil.getCurrentStr());
		winCount = jsonObj.optString("winCount");
		loseCount = jsonObj.optString("loseCount");
        {
			// The index letter is the first character of the nickname's spelling, uppercased; for
			// example "zhang" gives "Z". An empty spelling keeps the previous letter, which is "#"
			// by default.
			String str = CharacterUtil.getSpells(nickName);
			if (str.length() > 0)
				letter = str.substring(0, 1).toUpperCase();
		}
		System.out.println("----UserElement:parseJson----" + this.userId + "---" + this.nickName);
	}
	
	public void groupParseJson(JSONObject jsonObj) throws Exception {
		// The group reuses the user fields: the group id goes into userId, its name into nickName
		// and its owner into author.
		userId = jsonObj.optString("chatGroupId", "");	
		nickName = jsonObj.optString("chatGroupName", "");
		iconUrl = jsonObj.optString("chatImageUrl", "");	
		author = jsonObj.optString("ownerUserId", "");
		created = jsonObj.optString("createTime", DateUtil.getCurrentStr());	
		userType = "200";
		
		// Members are appended without clearing userArr, so parsing twice into the same instance
		// accumulates duplicates; an entry that is not an object fails the cast with
		// ClassCastException.
		JSONArray userObj = jsonObj.optJSONArray("userList");
		if (userObj != null) {
			int size = userObj.length();
			for (int i = 0; i < size; i++) {
				JSONObject obj = (JSONObject) userObj.get(i);
				UserElement el = new UserElement();
				el.parseJson(obj);
				userArr.add(el);
			}
		}
	}

	public void parseBody(RequestTask task) {
		// The userId is sent as "loginName", and the device number and download channel come from
		// CommuConst.
		task.addParams("loginName", userId);
		task.addParams("deviceNo", CommuConst.IMIE);
		task.addParams("userSource", userSource);
		task.addParams("avatars", iconUrl);
		task.addParams("nickName", nickName);
		task.addParams("downloadChannel", CommuConst.CHANNEL);
		task.addParams("operateSystem", "Android");
		task.addParams("longitude", longitude);
		task.addParams("latitude", latitude);
		task.addParams("city", city);
		task.addParams("userSex", sex);
		task.addParams("pushId", pushId);
	}
	
	public void convert(UserInfo info) {
		this.userId = info.getUserId();
		this.nickName = info.getName();
		// The portrait URI is stored in its string form, and the type is reset to a single user.
		iconUrl = info.getPortraitUri().toString();
		userType = "100";

		System.out.println("----UserElement:convert----" + this.userId + "---" + this.nickName + "---" + iconUrl);
	}
	
	@Override
	public String toString() {
		// Fields are joined by commas in a fixed order; null fields print as "null".
		return new StringBuilder().append(this.userId).append(",")
				.append(this.nickName).append(",")
				.append(relation).append(",")
				.append(sex).append(",")
				.append(sign).append(",")
				.append(author).append(",")
				.append(rongToken).append(",")
				.append(userType).toString();
	}
}
