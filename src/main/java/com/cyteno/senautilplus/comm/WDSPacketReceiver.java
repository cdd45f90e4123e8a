package com.cyteno.senautilplus.comm;

import java.net.DatagramPacket;
import java.nio.charset.StandardCharsets;

/**
 * Helpers for the WDS unit's discovery packets (UDP, port 2050). ThreadWDSPacket in MainActivity
 * owns the socket and does the receiving.
 */
public class WDSPacketReceiver {

	/**
	 * The packet's text (UTF-8), bounded by its offset and length, so the unused rest of the
	 * receive buffer is not part of it.
	 */
	public static String stringFromPacket(DatagramPacket packet) {
		return new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8);
	}

	/**
	 * Nothing of this object's own is running: the socket belongs to ThreadWDSPacket, which closes
	 * it itself. Kept so that the activity can stop a receiver the same way as its threads.
	 */
	public void cancel() {
	}

}
