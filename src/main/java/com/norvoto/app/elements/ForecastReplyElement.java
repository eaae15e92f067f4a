/*
 * Parses a reply from one of two JSON shapes into the same fields. parseJson reads a forecast
 * comment with flat cmt-prefixed keys and the user fields at top level. parseStockJson reads a
 * stock comment whose author sits in a nested userinfo object and whose files value is a
 * comma-separated list of attachment paths. Both return without changes on a null object.
 */
package com.norvoto.app.elements;

import com.telvavan.app.lib.utils.StringTools;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 预测回复
 */
public class ForecastReplyElement extends BaseElement {
    /**
     * 预测回复id
     */
    public String replyId;

    /**
     * 预测id
     */
    public String forecastId;

    /**
     * 股票代码
     */
    public String stockCode;

    /**
     * 回复用户id
     */
    public String replyUserId;

    /**
     * 回复内容
     */
    public String replyContent;

    /**
     * 回复时间
     */
    public String createTime;

    /**
     * 回复用户昵称
     */
    public String nickname;

    /**
     * 回复用户头像
     */
    public String avatars;

    /**
     * Only parseStockJson fills this list, and it is never cleared, so repeated calls append.
     */
    public ArrayList<FileElement> filesArr = new ArrayList<>();

    public ForecastReplyElement() {

    }

    @Override
    public void parseJson(JSONObject jsonObject) throws Exception {
        if (jsonObject == null) {
            return;
        }
//        cmtId":2,
//		"userId":2323,
//		"forecastId":2323,
//		"stockCode":"sh600888",
//		"cmtUserId":12,
//		"cmtContent":"内容",
//		"createTime":232345343,
//		"createTimeStr":"2015-09-15"
        replyId = jsonObject.optString("cmtId");
        forecastId = jsonObject.optString("forecastId");
        stockCode = jsonObject.optString("stockCode");
        replyUserId = jsonObject.optString("cmtUserId");
        replyContent = jsonObject.optString("cmtContent");
        // createTime takes the preformatted createTimeStr here, whereas parseStockJson stores the
        // raw created value.
        createTime = jsonObject.optString("createTimeStr");

        nickname = jsonObject.optString("nickName");
        avatars = jsonObject.optString("avatars");
    }

    public void parseStockJson(JSONObject jsonObject) throws Exception {
        if (jsonObject == null) {
            return;
        }
//        commentId	Long	评论ID
//		stockCode	String	股票代码
//		remark	String	评论描述
//		files	String	评论附件（多个用逗号分开）
//		created	Long	评论时间
//		userinfo
        replyId = jsonObject.optString("commentId");
        stockCode = jsonObject.optString("stockCode");
        replyContent = jsonObject.optString("remark");
        createTime = jsonObject.optString("created");

        String files = jsonObject.optString("files");//多个用逗号分开

        // For example, "a.jpg,b.jpg" adds two FileElements with only url set; their type and
        // duration stay null.
        if (!StringTools.isNull(files)) {

            String[] pics = files.split(",");
            for (String path : pics) {
                FileElement fileElement = new FileElement();
                fileElement.url = path;
                filesArr.add(fileElement);
            }

        }

        JSONObject userJson = jsonObject.optJSONObject("userinfo");
        // The keys here are nickname and avatar, not nickName and avatars as in parseJson. Without
        // userinfo, replyUserId, nickname and avatars keep their earlier values.
        if (userJson != null) {

            replyUserId= userJson.optString("userId");
            nickname = userJson.optString("nickname");
            avatars= userJson.optString("avatar");

        }

    }

}
