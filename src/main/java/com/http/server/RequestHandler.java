package com.http.server;

import java.io.IOException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

/**
 *  Handler server interface - to be achieved.
 */
public interface RequestHandler {
	/**
	 * Handles a request.
	 * 
	 * @param request  Specify the request object.
	 * @param response  Specific return object.
	 */
	public void handle(HttpRequest request, HttpResponse response) throws IOException;
}
