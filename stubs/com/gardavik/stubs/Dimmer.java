package com.gardavik.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Stand-in for the dimmer itself, a device at the other end of the app's Bluetooth RFCOMM socket
 * under Robolectric. It reads the frames that the app writes (0xAA, command, payload length,
 * payload, 0x0A) and answers from its own state. The dimmer last made is the one in reach. Its two
 * shadows give the app a new socket for each connection, as a phone does, and let a connection
 * take a moment, or fail when the dimmer is out of reach.
 */
public class Dimmer {

	public static final String ADDRESS = "00:12:6F:00:00:01";

	/** How long a connection takes, and an answer over the air */
	private static final int CONNECT_MS = 100;
	private static final int ANSWER_MS = 30;

	private static volatile Dimmer sInReach;

	/** Light level, 0..100 */
	public volatile int level;
	/** Level kept by the last save (0x08), -1 before any */
	public volatile int savedLevel = -1;
	/** Name and PIN set by the app (0x06, 0x07), null before any */
	public volatile String name;
	public volatile String pin;
	/** Model code: 1 = DIM-12DC-1CH */
	public volatile int model = 1;
	/** HW version, HW revision, FW version, FW revision */
	public final int[] versions = {1, 2, 3, 4};

	/** False: refuses connections */
	public volatile boolean reachable = true;
	/** True: answers nothing */
	public volatile boolean silent;
	/** True: refuses save, name and PIN with 0x66 */
	public volatile boolean refusing;

	public Dimmer() {
		sInReach = this;
	}

	/** Serves one connection, in a thread that lives as long as the connection */
	private void serve(final InputStream lFromApp, final OutputStream lToApp) {
		new Thread("Dimmer") {
			@Override
			public void run() {
				try {
					while (true) {
						if (next(lFromApp) != 0xAA)
							continue;
						int lCmd = next(lFromApp);
						byte[] lPayload = new byte[next(lFromApp)];
						for (int i = 0; i < lPayload.length; i++)
							lPayload[i] = (byte) next(lFromApp);
						next(lFromApp); // 0x0A

						int[] lAnswer = answer(lCmd, lPayload);
						if (lAnswer != null && !silent) {
							Thread.sleep(ANSWER_MS);
							for (int lByte : lAnswer)
								lToApp.write(lByte);
							lToApp.flush();
						}
					}
				} catch (IOException | InterruptedException e) {
					// The app closed the connection.
				}
			}
		}.start();
	}

	private static int next(InputStream lIn) throws IOException {
		int lByte = lIn.read();
		if (lByte == -1)
			throw new EOFException();
		return lByte;
	}

	private int[] answer(int lCmd, byte[] lPayload) {
		switch (lCmd) {
		case 0x02:
			return new int[] {0xAA, 0x02, 0x08, 0, 0, 0, versions[0], versions[1], versions[2],
					versions[3], model, 0x0A};
		case 0x04:
			return new int[] {0xAA, 0x04, 0x01, level, 0x0A};
		case 0x03:
			level = lPayload[0];
			return null;
		}
		if (refusing)
			return new int[] {0xAA, 0x66, 0x00, 0x0A};
		switch (lCmd) {
		case 0x08:
			savedLevel = level;
			break;
		case 0x06:
			int lLen = 0;
			while (lLen < lPayload.length && lPayload[lLen] != 0)
				lLen++;
			name = new String(lPayload, 0, lLen);
			break;
		case 0x07:
			pin = new String(lPayload);
			break;
		}
		return new int[] {0xAA, 0x88, 0x00, 0x0A};
	}

	/**
	 * Robolectric hands out one shared socket; a phone makes a new one for each connection, and
	 * none while Bluetooth is off.
	 */
	@Implements(BluetoothDevice.class)
	public static class Device extends ShadowBluetoothDevice {

		@Implementation
		protected BluetoothSocket createRfcommSocketToServiceRecord(UUID lUuid) throws IOException {
			// This stub ignores lUuid, which Android uses to look up the service's channel on the
			// remote device. It also hands out a new unconnected socket on every call.
			if (!BluetoothAdapter.getDefaultAdapter().isEnabled())
				throw new IOException("Bluetooth is off");
			return Shadow.newInstanceOf(BluetoothSocket.class);
		}
	}

	/** A connection to the dimmer in reach */
	@Implements(BluetoothSocket.class)
	public static class Link extends ShadowBluetoothSocket {

		@Implementation
		protected void connect() throws IOException {
			try {
				// Android's connect blocks until the remote device accepts or the attempt fails.
				// This stub instead waits a fixed 100 ms, then reaches whichever Dimmer was made
				// last, whatever device the socket came from.
				Thread.sleep(CONNECT_MS);
			} catch (InterruptedException e) {
				throw new InterruptedIOException();
			}
			Dimmer lDimmer = sInReach;
			if (lDimmer == null || !lDimmer.reachable)
				throw new IOException("read failed, socket might closed or timeout");
			super.connect();
			lDimmer.serve(getOutputStreamSink(), getInputStreamFeeder());
		}
	}
}
