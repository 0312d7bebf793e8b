/*
 * Wraps an application RequestHandler as the HTTP library's handler type, setting the header
 * before delegating and not passing on the library's per-request context.
 */
package com.http.server;

import java.io.IOException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * RequestHandler adapter. Sets the Access-Control-Allow-Origin header to *
 * before passing the request on.
 */
final class HandlerAdapter implements HttpRequestHandler {
	
	private RequestHandler handler;
	
	public HandlerAdapter(RequestHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public final void handle(HttpRequest request, HttpResponse httpResponse, HttpContext httpContext) throws IOException {
		// Set first, so the wrapped handler can still replace it with its own value.
		httpResponse.setHeader("Access-Control-Allow-Origin", "*");
		handler.handle(request, httpResponse);
	}
}
