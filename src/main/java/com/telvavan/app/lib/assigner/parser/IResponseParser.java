package com.telvavan.app.lib.assigner.parser;

import com.telvavan.app.lib.assigner.request.RequestTask;

/**
 * <br> ClassName:   IResponseParser
 * <br> Description: 解析协议
 */
public interface IResponseParser {

    /**
     * Turns the raw reply bytes of a request task into a Response.
     */
    Response parseResponse(byte []data, RequestTask task);
}
