/*
 * Maps each finger press status to a fixed integer code, zero for normal and negative for every
 * other case, read through getStatus.
 */
package com.pelnofen.trustfinger.sdk;

public enum FingerPressStatus {
	STATUS_NOMAL(0),
	STATUS_WET_HEAVY(-1),
	STATUS_TOO_LETT(-2),
	STATUS_TOO_RIGHT(-3),
	STATUS_TOO_ABOVE(-4),
	STATUS_TOO_BOTTOM(-5),
	STATUS_ANGLE(-6),
	STATUS_AREA_SMALL(-7),
	STATUS_QUALITY_BAD(-90);
	
	private final int code;
	
	private FingerPressStatus(int integer) {
		this.code = integer;
	}
	
	public final int getStatus() {
		return code;
	}
}
