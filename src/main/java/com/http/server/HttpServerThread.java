package com.http.server;

import com.http.server.pool.AsyncExecutor;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

/**
 * HTTP server thread implementing the server controller interface.
 */
final class HttpServerThread extends Thread implements HttpServerControl {
	
	private volatile boolean running = true;
	private int port; /* port */
	private volatile ServerSocket serverSocket; /* The actual server  */
	private int timeout; /* timeout*/
	private Map handlers; /* Requests handler*/
	
	HttpServerThread(int port, int timeout, Map handlers) {
		this.port = port;
		this.timeout = timeout;
		this.handlers = handlers;
	}

	/**
	 *  Actually call the thread.
	 */
	@Override
	public final void start2() {
		start();
	}
	/**
	 * Close the server.
	 */
	@Override
	public final void stopServer() {	
		running = false; /* Close thread labels. */
		
		try {
			if (serverSocket != null) {
				serverSocket.close(); /* Server closed in order to stop the server loop. */
				serverSocket = null;
			}
		} catch (IOException e) {
			// Necessarily ignored
		}
	}
	
	@Override
	public final boolean isRunning() {
		return serverSocket != null;
	}
	
	public final boolean isServing() {
		return running;
	}
	
	@Override
	public final void run() {
		try {
			/* Service initialization. */
			serverSocket = new ServerSocket();
			serverSocket.setReuseAddress(true);
			serverSocket.bind(new InetSocketAddress(port)); /* Bind port. */
			BasicHttpProcessor httpProcessor; /* The HTTP server side HTTP protocol interceptor request / response. */
			httpProcessor = new BasicHttpProcessor();
			httpProcessor.addInterceptor(new ResponseDate());
			httpProcessor.addInterceptor(new ResponseServer());
			httpProcessor.addInterceptor(new ResponseContent());
			httpProcessor.addInterceptor(new ResponseConnControl());
			HttpParams params = new BasicHttpParams();
			params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, timeout)
					.setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024)
					.setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
					.setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true)
					.setParameter(CoreProtocolPNames.ORIGIN_SERVER, "WebServer/1.1");
			// Service initialization.
			HttpRequestHandlerRegistry reqistry;
			reqistry = new HttpRequestHandlerRegistry();
			
			Iterator<Map.Entry> iterator = handlers.entrySet().iterator();
			String path;
			while (iterator.hasNext()) {
				Map.Entry entry = iterator.next();
				path = "/" + entry.getKey(); /* Get the path and add / */
				
				reqistry.register(path, new HandlerAdapter((RequestHandler)entry.getValue()));
			}
			/* Set the processor, the connection reuse strategy and the response factory. */
			HttpService httpService;
			httpService = new HttpService(httpProcessor, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());
			httpService.setParams(params); /* HTTP service  settings.  */
			httpService.setHandlerResolver(reqistry); /* Set the request handler.  */
			/* HTTP server cycle waiting to be connected. */
			DefaultHttpServerConnection conn;
			ConnectionWorker connWorker;
			Socket socket;
			for (; running; ) {
				if (!serverSocket.isClosed()) {
					socket = serverSocket.accept();
					conn = new DefaultHttpServerConnection();
					conn.bind(socket, params);
					connWorker = new ConnectionWorker(this, httpService, conn);
					connWorker.setDaemon(true);
					/* Hand the worker to the executor to serve this connection. */
					AsyncExecutor.execute(connWorker);
				}
			}
		} catch (Exception e) {
			/* Any error ends the server loop. */
		} finally {
			stopServer();
		}
	}
}
