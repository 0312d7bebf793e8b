/*
 * Binder that gives bound callers the ServerService instance it wraps.
 */
package com.taltetro.cloud.pos.server;

import android.os.Binder;

final class ServiceBinder extends Binder {
	final ServerService service;

	ServiceBinder(ServerService service) {
		this.service = service;
	}
}
