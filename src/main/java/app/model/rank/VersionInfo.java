/*
 * Holds app version details. parseVersion falls back to defaults for absent keys: code 1, version
 * "1.0", enforce "1", and empty strings for remark and url.
 */
package app.model.rank;

import org.json.JSONObject;

public class VersionInfo extends BaseModel {
    public int code;
    public String version;
    public String remark;
    public String enforce;
    public String url;

    public VersionInfo() { }

    public void parseVersion(JSONObject json) {
        // A non-numeric code string throws NumberFormatException.
        code = Integer.parseInt(json.optString("code", "1"));
        version = json.optString("version", "1.0");
        remark = json.optString("remark", "");
        enforce = json.optString("enforce", "1");
        url = json.optString("url", "");
    }
}
