/*
 * Mutable pair of strings, key and value, both starting null.
 */
package com.taltetro.cloud.pos.model;

public final class StringPair {
	public String key;
	public String value;
}
