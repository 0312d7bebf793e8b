/*
 * Holds what CardPoller found: cardType is 1, 2 or 4 for the reader that matched, track strings
 * come from a stripe read, and source and serial come from contactless detection. setSerial stores
 * the given array itself, not a copy.
 */
package com.pax.baselib.card;

public class CardData {
	private int cardType;
	private byte source;

	private String track1;
	private String track2;
	private String track3;

	private byte[] serial;

	public byte getSource() {
		return source;
	}
	
	public void setSource(byte source) {
		this.source = source;
	}
	public final void setCardType(int cardType) {
		this.cardType = cardType;
	}
	public final void setTrack1(String track1) {
		this.track1 = track1;
	}
	public void setSerial(byte[] serial) {
		this.serial = serial;
	}
	public final void setTrack2(String track2) {
		this.track2 = track2;
	}
	public byte[] getSerial() {
		return serial;
	}
	public final String getTrack1() {
		return track1;
	}
	public final void setTrack3(String track3) {
		this.track3 = track3;
	}
	public final String getTrack2() {
		return track2;
	}
	public final String getTrack3() {
		return track3;
	}
	public final int getCardType() {
		return cardType;
	}
	
}
