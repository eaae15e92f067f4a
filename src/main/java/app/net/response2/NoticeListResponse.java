package app.net.response2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.rank.Notice;

/**
 * 消息列表 (100040)
 */
public class NoticeListResponse extends BaseResponse {

    public ArrayList<Notice> notices = new ArrayList<Notice>();

    @Override
    public void parseData(JSONObject data) throws JSONException {
        // data is an array, so the root arrives here and the list is read from it.
        JSONArray list = data.optJSONArray("data");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                Notice notice = new Notice();
                notice.parseNotice(list.getJSONObject(i));
                notices.add(notice);
            }
        }
    }
}
