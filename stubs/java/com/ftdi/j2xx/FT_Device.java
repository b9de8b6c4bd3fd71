/*
 * Stand-in for FTDI's Android D2XX device (com.ftdi.j2xx.FT_Device), with only the members that
 * dma.xch.hmi.api.ftlib.FtLib calls. An opened device behaves as if a loopback plug were fitted:
 * what is written comes back to its reader.
 */
package com.ftdi.j2xx;

import java.io.ByteArrayOutputStream;

public class FT_Device {
	private final ByteArrayOutputStream rx = new ByteArrayOutputStream();
	private boolean open = true;

	public synchronized boolean isOpen() {
		return open;
	}

	public synchronized boolean setBaudRate(int baudRate) {
		return open && baudRate > 0;
	}

	public synchronized boolean setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
		// This stub ignores the arguments, whereas FTDI's driver sends them to the chip.
		return open;
	}

	public synchronized boolean setFlowControl(short flowControl, byte xon, byte xoff) {
		return open;
	}

	/** Writes length bytes of data; returns the count written, or -1 when closed. */
	public synchronized int write(byte[] data, int length) {
		if (!open) {
			return -1;
		}
		rx.write(data, 0, length);
		return length;
	}

	/** The number of bytes waiting to be read. */
	public synchronized int getQueueStatus() {
		return open ? rx.size() : 0;
	}

	/** Reads up to length waiting bytes into data; returns the count, or -1 when closed. */
	public synchronized int read(byte[] data, int length) {
		if (!open) {
			return -1;
		}
		byte[] waiting = rx.toByteArray();
		int n = Math.min(length, waiting.length);
		System.arraycopy(waiting, 0, data, 0, n);
		rx.reset();
		rx.write(waiting, n, waiting.length - n);
		return n;
	}

	public synchronized void close() {
		open = false;
		rx.reset();
	}
}
