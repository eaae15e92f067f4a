/*
 * Passes the whole response object to the FileElement in file, which does the field extraction.
 */
package com.norvoto.app.response;

import com.norvoto.app.elements.FileElement;

import org.json.JSONObject;

public class UploadFileResponse extends JsonResponse {

    public FileElement file = new FileElement();

    @Override
    public void parserJson(JSONObject obj) throws Exception {
        file.parseJson(obj);
    }

}
