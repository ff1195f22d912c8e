/*
 * Stand-in for the phone's camera: it records blank video bytes in step with the recording time,
 * never more than the record size limit, and shows nothing.
 */
package device;

import javax.microedition.media.control.VideoControl;

public class Camera extends Recorder implements VideoControl {

	private static final int BYTES_PER_SECOND = 8000;

	public Camera() { super("video/3gp"); }

	protected byte[] record(long millis) {
		return new byte[(int) Math.min(sizeLimit, millis * BYTES_PER_SECOND / 1000)];
	}
}
