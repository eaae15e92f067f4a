/*
 * Turns the raw response bytes of a request into a Response.
 */
package app.net.response;

import app.net.request.Request;

public interface ResponseParser {

	public Response parse(byte[] response, Request request); 
}
