/*
 * Stand-in for the recording of the phone's capture devices: it times the recording from
 * startRecord to stopRecord and writes what the device made of that time to the record stream on commit.
 */
package device;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.control.RecordControl;

public abstract class Recorder extends StandInPlayer implements RecordControl {

	private OutputStream stream;
	private long started, millis;
	protected int sizeLimit = Integer.MAX_VALUE;

	protected Recorder(String contentType) { super(contentType); }

	/** What the device records in so many milliseconds. */
	protected abstract byte[] record(long millis);

	public void setRecordStream(OutputStream stream) { this.stream = stream; }
	public void startRecord() { started = System.currentTimeMillis(); }
	public void stopRecord() {
		if (started > 0) millis += System.currentTimeMillis() - started;
		started = 0;
	}
	public int setRecordSizeLimit(int size) { return sizeLimit = size; }

	public void commit() throws IOException {
		stopRecord();
		stream.write(record(millis));
		millis = 0;
	}
}
