/*
 * Reads one page of replies: each element of the list array is parsed with Comment.parseReply and
 * appended in server order.
 */
package app.net.response2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.rank.Comment;

public class PagedListResponse extends BaseResponse {

    public ArrayList<Comment> pagedItems;

    public PagedListResponse() {
        pagedItems = new ArrayList<>();
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        String totalNum = data.optString("totalNum", "0");
        parsePageInfo(data.optJSONObject("pageInfo"));
        JSONArray list = data.optJSONArray("list");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                // A non-object element makes this cast throw; BaseResponse then sets code -1, and
                // comments parsed so far stay in pagedItems.
                JSONObject entry = (JSONObject) list.get(i);
                Comment comment = new Comment();
                comment.parseReply(entry);
                pagedItems.add(comment);
            }
        }
    }
}
