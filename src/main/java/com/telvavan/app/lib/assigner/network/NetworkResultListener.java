/*
 * Callbacks NetworkAction makes for a task: the network check comes first, then the show and close
 * pair around the request when enabled, integer percentages, and NetConst error codes.
 */
package com.telvavan.app.lib.assigner.network;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.assigner.request.RequestTask;

public interface NetworkResultListener {

    boolean checkNetworkState();

    void onProgress(RequestTask task, int progress);

    void onError(int code, RequestTask task);

    void onShowProgress(RequestTask task);

    void onCloseProgress(RequestTask task);

    void onNetwork(Response response, RequestTask task);
}
