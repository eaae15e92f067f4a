/*
 * Holds one notice with a numeric type, filled field by field by parseNotice. Absent keys leave
 * empty strings and a type of 0.
 */
package app.model.rank;

import org.json.JSONObject;

public class Notice extends BaseModel {
    public int type;
    public String title;
    public String created;
    public String relation;
    public String info;

    public Notice() { }

    public void parseNotice(JSONObject json) {
        title = json.optString("title");
        type = json.optInt("type");
        info = json.optString("info");
        created = json.optString("created");
        relation = json.optString("relation");
    }
}
