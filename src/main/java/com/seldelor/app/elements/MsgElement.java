/*
 * Models one chat message: sender, group, read state, timestamps and a payload whose meaning
 * depends on msgType. Server data comes in through three methods: parseJson reads the group,
 * parseNewsJson turns a news record into a message, and parseExtraInfoJson reads the extra JSON
 * string according to msgType. buildJsonExtraInfo writes the same fields back under the keys that
 * parseExtraInfoJson reads. Both extra-info methods switch on msgType, so that field must be set
 * before either is called. getMsgType turns the type into the short summary shown in lists.
 */
package com.seldelor.app.elements;

import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.network.ConnectionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于处理接返的信息
 *
 */
public class MsgElement extends BaseElement {
    /**
     * Appended to ConnectionManager.APP_SERVER_HOST in parseNewsJson, with the info id
     * concatenated straight after the trailing parameter name.
     */
    private static final String detailUrl = "/jsp/stockInfoDetail.jsp?infoId=";
    /**
     * Empty only briefly: every constructor replaces it with StringTools.getUUID("M").
     */
    public String msgId = "";
    public UserElement sender;
    public UserElement userEl;//群聊的
    public int isRead = 0;  //是否已读，0-未读，1-已读
    /**
     * Set to the current time at construction; parseJson overwrites it with lastdate, and
     * parseNewsJson with createTime, which is empty when absent.
     */
    public String lastDate = DateUtil.getCurrentStr();
    public String msgType = "txt";//内容类型，txt-文字，image-图片，audio-语音,receipt-回执(打赏）,star-踩或赞，largess-赠送礼物,forecast-个股预测，pk_invitation-pk邀请
    public String remoteUri;
    public String showDate = "";
    //------------------------------msgType==star||msgType==largess
    public int receiptStatus = 0;
    /**
     * Reused for stockInfo messages, where it holds the title (infoTitle or title) rather than a
     * time.
     */
    public String receiptTime = "";// 打赏时间
    public int number = 0;//金额
    public String content;//内容,msgType==txt时存内容，msgType==tip时存提示内容
    public int duration;// 音频长度，仅用在audio类型消息
    /**
     * Holds a type-dependent reference: counterId for receipt, star and largess; the room id for
     * pk_invitation; the detail URL for stockInfo.
     */
    public String counterId;
    public String typeName;
    /**
     * Created up front so forecast extra info can be parsed into it and built from it without null
     * checks.
     */
    public ForecastElement forecastEl = new ForecastElement();
    public String extraInfo;//msg时无用数据
    public int position;//信息在队列中的位置

    public MsgElement() {
        msgId = StringTools.getUUID("M");
    }

    public MsgElement(UserElement userEl, UserElement sender, String content) {
        // Chained first so msgId is generated; lastDate is then set to the current time again.
        this();
        this.userEl = userEl;
        this.sender = sender;
        this.content = content;
        this.lastDate = DateUtil.getCurrentStr();
    }

    /**
     * Reads only lastDate and the optional group; every other field keeps its value. A missing
     * lastdate falls back to the current time string.
     */
    public void parseJson(JSONObject jsonObj) throws Exception {
        lastDate = jsonObj.optString("lastdate", DateUtil.getCurrentStr());
        // With a group, userEl is replaced by a new UserElement built from the group's id,
        // nickname and icon, with userType forced to "200". Without a group, userEl is left
        // unchanged, and getJSONObject throws if "group" is not an object.
        if (jsonObj.has("group")) {
            JSONObject groupObj = jsonObj.getJSONObject("group");
            userEl = new UserElement();
            userEl.userId = groupObj.optString("userid", "");
            userEl.nickName = groupObj.optString("nickname", "");
            userEl.iconUrl = groupObj.optString("iconurl", "");
            userEl.userType = "200";
        }
    }

    //解析资讯
    public void parseNewsJson(JSONObject jsonObject) throws Exception {
        // Turns a news record into a stockInfo message. infoTitle is required, because getString
        // throws JSONException when it is missing; the other keys fall back to empty strings.
        lastDate = jsonObject.optString("createTime");
        receiptTime = jsonObject.getString("infoTitle");
        content = StringTools.removeHtmlTagWithContent(jsonObject.optString("infoContent"));
        // counterId becomes the full detail URL: server host, then detailUrl, then the infoId
        // value, which is empty if absent.
        counterId = ConnectionManager.APP_SERVER_HOST + detailUrl + jsonObject.optString("infoId");
        msgType = "stockInfo";
        typeName = "投顾资讯";
        // remoteUri is overwritten only when imgUrl is present.
        if (jsonObject.has("imgUrl")) {
            remoteUri = jsonObject.optString("imgUrl");
        }
    }

    /**
     * 解析新消息接口中的extrainfo字段
     */
    public void parseExtraInfoJson(String extraInfo) throws Exception {
        // Input that StringTools.isNull rejects leaves every field untouched. Any other input must
        // be valid JSON, or the JSONObject constructor throws.
        if (!StringTools.isNull(extraInfo)) {
            JSONObject jsonObject = new JSONObject(extraInfo);
            // A null msgType throws NullPointerException here. Types without a case, such as txt,
            // image or audio, reach default and read nothing.
            switch (msgType) {
                case "receipt":
                    counterId = jsonObject.getString("counterId");
                    receiptTime = jsonObject.getString("receiptTime");
                    break;
                case "star":
                case "largess":
                    // getString keys are required and throw JSONException when absent; number and
                    // receiptTime are optional and keep their prior values when missing.
                    counterId = jsonObject.getString("counterId");
                    typeName = jsonObject.getString("typeName");
                    receiptStatus = jsonObject.getInt("receiptStatus");
                    if (jsonObject.has("number")) {
                        number = jsonObject.getInt("number");
                    }
                    if (jsonObject.has("receiptTime")) {
                        receiptTime = jsonObject.getString("receiptTime");
                    }
                    break;
                case "forecast":
                    forecastEl.parseJson(jsonObject);
                    typeName = jsonObject.getString("typeName");
                    break;
                case "pk_invitation":
                    // The room id is kept in counterId, and buildJsonExtraInfo writes it back
                    // under roomId.
                    counterId = jsonObject.getString("roomId");
                    typeName = jsonObject.getString("typeName");
                    break;
                case "stockInfo":
                    if (jsonObject.has("imgUrl")) {
                        remoteUri = jsonObject.getString("imgUrl");
                    }
                    // detailUrl and title are required. The title lands in receiptTime, the same
                    // field parseNewsJson uses.
                    counterId = jsonObject.getString("detailUrl");
                    receiptTime = jsonObject.getString("title");
                    typeName = jsonObject.getString("typeName");
                // stockInfo falls through to here, which only breaks.
                default:
                    break;
            }
        }
    }

    /**
     * 组装message起的extraInfo字段
     */
    public JSONObject buildJsonExtraInfo() {
        // Each case writes the keys that parseExtraInfoJson reads for that type. Types without a
        // case produce an empty object.
        JSONObject jsonObject = new JSONObject();
        try {
            switch (msgType) {
                // receipt shares the star/largess layout, so it also writes number, typeName and
                // receiptStatus, but parsing a receipt reads back only counterId and receiptTime.
                case "receipt":
                case "largess":
                case "star":
                    jsonObject.put("number", number);
                    jsonObject.put("counterId", counterId);
                    jsonObject.put("typeName", typeName);
                    jsonObject.put("receiptStatus", receiptStatus);
                    jsonObject.put("receiptTime", receiptTime);
                    break;
                case "forecast":
                    forecastEl.buildJsonExtraInfo(jsonObject);
                    jsonObject.put("typeName", typeName);
                    break;
                case "pk_invitation":
                    jsonObject.put("roomId", counterId);
                    jsonObject.put("typeName", typeName);
                    break;
                case "stockInfo":
                    // imgUrl is left out when remoteUri is empty, which matches the has check on
                    // the parse side.
                    if (!StringTools.isNull(remoteUri)) {
                        jsonObject.put("imgUrl", remoteUri);
                    }
                    jsonObject.put("detailUrl", counterId);
                    jsonObject.put("title", receiptTime);
                    jsonObject.put("typeName", typeName);
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 用于列表中显示的消息摘要
     */
    public String getMsgType() {
        // Types without a case match nothing and return this empty string.
        String typeString = "";
        switch (msgType) {
            // txt and receipt show the content itself, which can be null.
            case "txt":
            case "receipt":
                typeString = content;
                break;
            case "image":
                typeString = "[图片]";
                break;
            case "audio":
                typeString = "[语音]";
                break;
            case "star":
                typeString = "[帮助]";
                break;
            case "largess":
                typeString = "[打赏]";
                break;
            case "forecast":
                typeString = "[个股预测]";
                break;
            case "pk_invitation":
                typeString = "[PK挑战]";
                break;
            case "stockInfo":
                typeString = "[投顾资讯]";
                break;
            case "tip":
                // Tips are cut to 30 characters, so a 45-character tip shows its first 30. content
                // must be non-null here, or length() throws.
                typeString = content.length() > 30 ? content.substring(0, 30) : content;
                break;
        }
        return typeString;
    }
}
