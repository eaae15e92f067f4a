/*
 * Holds a comment or a reply together with its author. parseComment reads a flat layout with the
 * author fields at top level. parseReply reads a layout where the author sits in a nested userinfo
 * object and the attachments arrive as one comma-separated string. Both methods return without
 * changes on null input.
 */
package app.model.rank;

import java.util.ArrayList;

import org.json.JSONObject;

import app.toolkit.StringUtils;

public class Comment extends BaseModel {
    public String userId;
    public String nickName;
    public String avatar;
    public String createTime;
    public String content;
    public ArrayList<Media> attachments = new ArrayList<Media>();

    public Comment() { }

    public void parseComment(JSONObject json) {
        if (json == null) {
            return;
        }

        json.optString("cmtId");
        json.optString("forecastId");
        json.optString("stockCode");
        userId = json.optString("cmtUserId");
        content = json.optString("cmtContent");
        createTime = json.optString("createTimeStr");
        nickName = json.optString("nickName");
        avatar = json.optString("avatars");
    }

    public void parseReply(JSONObject json) {
        if (json == null) {
            return;
        }

        json.optString("commentId");
        json.optString("stockCode");
        content = json.optString("remark");
        createTime = json.optString("created");
        // Each comma-separated piece becomes one Media with only url set, so "a.png,b.png" adds
        // two entries. Entries are appended, so parsing into the same object twice accumulates
        // attachments.
        String files = json.optString("files");
        if (!StringUtils.isEmpty(files)) {
            String[] arrFiles = files.split(",");
            for (String file : arrFiles) {
                Media pic = new Media();
                pic.url = file;
                attachments.add(pic);
            }
        }

        // When userinfo is absent, userId, nickName and avatar keep their previous values.
        JSONObject userInfoJson = json.optJSONObject("userinfo");
        if (userInfoJson != null) {
            userId = userInfoJson.optString("userId");
            nickName = userInfoJson.optString("nickname");
            avatar = userInfoJson.optString("avatar");
        }
    }
}
