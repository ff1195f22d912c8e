/*
 * Stand-in for the phone's camera: it records blank video bytes in step with the recording time,
 * never more than the record size limit, and shows nothing. Like a phone's camera, it serves one
 * capture player at a time, until that player is closed.
 */
package device;

import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

public class Camera extends Recorder implements VideoControl {

	private static final int BYTES_PER_SECOND = 8000;
	private static boolean inUse;

	public Camera() throws MediaException {
		super("video/3gp");
		if (inUse) throw new MediaException("The camera is in use");
		inUse = true;
	}

	public void close() {
		if (getState() != CLOSED) inUse = false;
		super.close();
	}

	protected byte[] record(long millis) {
		return new byte[(int) Math.min(sizeLimit, millis * BYTES_PER_SECOND / 1000)];
	}
}
