package com.http.server;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpService;

/**
 *  Worker thread that serves the requests of one connection.
 */
public final class ConnectionWorker extends Thread {
	private HttpServerThread server;
	private final HttpService service;
	private final HttpServerConnection connection;
	
	/**
	 * 
	 * @param server Service that dispatch worker controller.
	 * @param httpservice Request processor and reply backend.
	 * @param httpserverconnection Http server connection.
	 */
	public ConnectionWorker(HttpServerThread server, HttpService httpservice, HttpServerConnection httpserverconnection) {
		this.server = server;
		service = httpservice;
		connection = httpserverconnection;
	}
	
	@Override
	public final void run() {
		try {
			while (server.isServing() && connection.isOpen()) {
				service.handleRequest(connection, new BasicHttpContext());
			}
		} catch (IOException e) {
		} catch (HttpException e) {
		} finally {
			try {
				connection.shutdown();
			} catch (IOException e) {
			}
		}
	}
}
