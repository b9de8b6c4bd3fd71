/*
 * Five security kinds as fixed constants, with UNKNOWN last.
 */
package dma.xch.hmi.api;

public enum SecurityType {
	OPEN, WPA1, WEP, WPA2, UNKNOWN
}
