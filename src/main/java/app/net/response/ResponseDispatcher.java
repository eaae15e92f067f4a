/*
 * Shared dispatcher that parses raw response bytes with the request's parser, one call at a time,
 * and passes the result to the listener; a missing parser or a null result skips the listener.
 */
package app.net.response;

import app.net.request.Request;

public class ResponseDispatcher {
	
	public static ResponseDispatcher instance = null;
	
	public static ResponseDispatcher getInstance() {
		if(instance == null) {
			instance = new ResponseDispatcher();
		} 
		return instance;
	}
	
	public synchronized void dispatch(byte[] data, Request req) {
		ResponseParser parser = req.getParser();
		if(parser != null) {
			Response res = parser.parse(data, req);
			if(res == null)
				return;   
			if(req.getListener() != null) {
				req.getListener().onResult(res, req);
 			}
		}
	}
}
