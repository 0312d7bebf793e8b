package com.http.server;

import java.util.HashMap;
import java.util.Map;

/**
 * Server builder.
 */
public final class ServerBuilder {
	private int timeout; /* timeout  */
	private Map handlers; /* request handler */
	private int port; /* port  */
	
	private ServerBuilder() {
		port = 4477; /* default port  */
		timeout = 8000; /* default timeout  */
		handlers = new HashMap();
	}
	
	public static ServerBuilder create() {
		return new ServerBuilder();
	}
	/**
	 * Sets the port of the server.
	 * @param port
	 */
	public final void setPort(int port) {
		this.port = port;
	}
	
	public final void addHandler(String key, RequestHandler handler) {
		handlers.put(key, handler);
	}
	
	public final void setTimeout() {
		timeout = 10000;
	}
	
	/**
	 * Create the server with the current parameters.
	 * @return
	 */
	public final HttpServerControl build() {
		return new HttpServerThread(port, timeout, handlers);
	}
}
