/*
 * Thread that runs LoginFragment.runLoadSettings for its owner fragment off the calling thread.
 */
package com.taltetro.cloud.pos;

final class InitThread extends Thread {
	final LoginFragment owner;;
	
	InitThread(LoginFragment caller) {
	    owner = caller;
	}

	@Override
	public void run() {
		LoginFragment.runLoadSettings(owner);
	}
}
