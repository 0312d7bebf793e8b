package com.http.server;

/**
 *    Http server controller. It can start and stop the server and tell whether it is running.
 */
public interface HttpServerControl {
	
	/**
	 * Actually call {@link java.lang.Thread#start()}.
	 */
	void start2();
	void stopServer();
	/**
	 * Determine whether the server is running.
	 * @return True for running and false if stop
	 */
	boolean isRunning();
}
