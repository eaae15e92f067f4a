package com.telvavan.app.lib.assigner.parser;

import com.telvavan.app.lib.assigner.request.RequestTask;

/**
 * Turns reply bytes into a Response with the task's parser and hands it to the task's listener.
 */
public class ResponseFactory {

    private static ResponseFactory instance;

    public static synchronized ResponseFactory getInstance() {
        if (instance == null) {
            instance = new ResponseFactory();
        }
        return instance;
    }

    /**
     * A task with no parser, or a parser that returns null, gets no onNetwork call.
     */
    public synchronized void parse(byte[] data, RequestTask task) {
        IResponseParser parser = task.getResponseParser();
        if (parser == null) {
            return;
        }
        Response response = parser.parseResponse(data, task);
        if (response != null && task.getResultListener() != null) {
            task.getResultListener().onNetwork(response, task);
        }
    }
}
