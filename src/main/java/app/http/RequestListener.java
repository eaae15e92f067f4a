/*
 * Callbacks for one request: an availability check, start, progress as a percentage, completion,
 * an error code such as 2001 or 2002, and the result.
 */
package app.http;

import app.net.request.Request;
import app.net.response.Response;

public interface RequestListener {

    boolean isAvailable();

    void onStart(Request request);

    void onProgress(Request request, int progress);

    void onComplete(Request request);

    void onError(int resultCode, Request request);

    void onResult(Response response, Request request);
}
