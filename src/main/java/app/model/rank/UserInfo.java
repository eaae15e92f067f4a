/*
 * Holds a user's profile and session data. parseUser fills it from a server user object,
 * substitutes a placeholder for an empty sex or investType, and trims the nickname to a display
 * width. toJson writes back only the id, nickname and avatar under its own key names. maxExpired
 * and simulatedRobot are not set by parsing.
 */
package app.model.rank;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.toolkit.PinyinHelper;
import app.toolkit.StringUtils;

public class UserInfo extends BaseModel {
    public String userId;
    public String name;
    public String nickname;
    public String avatar = "";
    public int focusCount = 0;
    public int level = 1;

    public String defaultNickname = "玩股牛娃";
    public String defaultScore = "100";

    public String mobileNo;
    public String sex;
    public String sign;
    public String investType;
    public String remark;
    public String email;
    public String address;
    public long registerTime;
    public long loginTime;
    public String token;

    public ArrayList<String> tags = new ArrayList<String>();
    // VIP 服务的最晚到期时间、模拟交易账户（首页加载）
    public long maxExpired;
    public Robot simulatedRobot;

    public UserInfo() { }

    /**
     * The keys written (nickName and iconUrl) differ from the keys parseUser reads (nickname and
     * avatar), so this output is not valid parseUser input.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("nickName", nickname);
            json.put("iconUrl", avatar);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void parseUser(JSONObject json) {
        userId = json.optString("userId", "");
        name = json.optString("name");
        nickname = json.optString("nickname", "");
        avatar = json.optString("avatar", "");
        mobileNo = json.optString("mobileNo", "");
        sex = json.optString("sex", "");
        // An empty sex, and likewise an empty investType below, is replaced by the fixed
        // placeholder "未选择".
        sex = StringUtils.isEmpty(sex) ? "未选择" : sex;
        sign = json.optString("sign", "");
        investType = json.optString("investType", "");
        investType = StringUtils.isEmpty(investType) ? "未选择" : investType;
        focusCount = json.optInt("focused");
        String loginTimeStr = json.optString("loginTime");
        // loginTime changes only when the key is present and non-empty. A non-numeric value throws
        // NumberFormatException.
        if (!StringUtils.isEmpty(loginTimeStr)) {
            loginTime = Long.valueOf(loginTimeStr);
        }
        token = json.optString("token", "");

        String pinyin = PinyinHelper.toPinyin(nickname);
        if (pinyin.length() > 1) {
            pinyin.substring(0, 1).toUpperCase();
        }

        // 处理昵称中文超长问题
        if (!StringUtils.isEmpty(nickname)) {
            // Drops one trailing character per pass until StringUtils.getStringWidth reports at
            // most 8. The loop is bounded by the original length, so it ends even if the width
            // never falls that low. If each character counts as width 1, a 10-character name loses
            // its last two characters.
            for (int i = 0, len = nickname.length(); i < len; i++) {
                double width = StringUtils.getStringWidth(this.nickname);
                if (width <= 8) {
                    break;
                }
                this.nickname = this.nickname.substring(0, this.nickname.length() - 1);
            }
        }

    }
}
