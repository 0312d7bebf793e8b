/*
 * Mutable holder for one key string and its value string.
 */
package com.taltetro.cloud.pos;

public final class KeyValuePair {
	public String key;
	public String value;
}
