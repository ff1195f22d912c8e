/*
 * Stand-in for the phone's Mobile Media API (JSR-135) RecordControl, which MicroEmulator 2.0.4 lacks.
 * Only the members that the MIDlet calls.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface RecordControl extends Control {

	void setRecordStream(OutputStream stream);

	void startRecord();

	void stopRecord();

	void commit() throws IOException;

	int setRecordSizeLimit(int size) throws MediaException;
}
