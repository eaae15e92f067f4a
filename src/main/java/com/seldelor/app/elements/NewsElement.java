/*
 * Holds one news item's id, title, links and formatted time, parsed from server JSON with
 * empty-string fallbacks.
 */
package com.seldelor.app.elements;

import com.telvavan.app.lib.utils.DateUtil;

import java.util.Date;

import org.json.JSONObject;

public class NewsElement extends BaseElement {
    public String newsid;
    public String title;
    public String externalLinks;//相关链接
    public String date;// 时间

    public NewsElement() {
    }

    @Override
    public void parseJson(JSONObject jsonObj) throws Exception {
        newsid = jsonObj.optString("id", "");
        title = jsonObj.optString("title", "");
        externalLinks = jsonObj.optString("externalLinks", "");

        // 服务端返回时间戳
        long newsTime = jsonObj.optLong("newsTime", 0);
        // A missing newsTime becomes 0 and formats as the start of the epoch instead of failing.
        date = DateUtil.toDateAndTimeStr(new Date(newsTime));
    }
}
