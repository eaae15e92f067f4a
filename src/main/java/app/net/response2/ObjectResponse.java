/*
 * Parses the payload into the VersionInfo held in profile through parseVersion; the object exists
 * even if parsing never runs.
 */
package app.net.response2;

import org.json.JSONObject;

import app.model.rank.VersionInfo;

public class ObjectResponse extends BaseResponse {

    public VersionInfo profile;

    public ObjectResponse() {
        this.profile = new VersionInfo();
    }

    @Override
    public void parseData(JSONObject data) {
        profile.parseVersion(data);
    }
}
