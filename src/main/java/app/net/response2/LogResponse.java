/*
 * Parses the payload's nested log object into a TicketBundle; when that key is absent or is not an
 * object, log keeps its freshly constructed state.
 */
package app.net.response2;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.rank.TicketBundle;

public class LogResponse extends BaseResponse {

    public TicketBundle log;

    public LogResponse() {
        log = new TicketBundle();
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONObject entry = data.optJSONObject("log");
        if (entry != null) {
            log.parseJson(entry);
        }
    }
}
