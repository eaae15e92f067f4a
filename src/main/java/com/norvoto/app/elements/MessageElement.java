package com.norvoto.app.elements;

import org.json.JSONObject;

/**
 * 消息
 */
public class MessageElement extends BaseElement {

    public String mMessageTitle;

    public int mMessageType;

    public String mMessageContent;

    public String mMessageDate;

    /*
    * type100=>跳转预测 relation 预测id
*      200=>跳转模拟炒股 relation 模拟炒股code
*      300=>跳转交易工具 relation 交易工具id或标题
*      400=>跳转VIP开通页
*      500=>跳转优惠券使用页
*      600=>跳转国债交易 relation 国债code
	  */
    public String mMessageRelation;


    @Override
    public void parseJson(JSONObject jsonObject) {

//        { "title": "消息标题",
//            "type": 1,
//                "info": "消息内容",
//                "relation":"预测ID",
//                "created": 1459861963716
//        }
        mMessageTitle = jsonObject.optString("title");
        // A missing type gives 0, which matches none of the listed codes. relation is read
        // according to type.
        mMessageType = jsonObject.optInt("type");
        mMessageContent = jsonObject.optString("info");
        // created is kept as the raw number text.
        mMessageDate = jsonObject.optString("created");
        mMessageRelation = jsonObject.optString("relation");
    }
}
