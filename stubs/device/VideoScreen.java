/*
 * Stand-in for the phone's video screen: it reads the video it is given and keeps the display size
 * and location it is set to, but draws nothing.
 */
package device;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VideoControl;

public class VideoScreen extends StandInPlayer implements VideoControl {

	public VideoScreen(InputStream video) throws IOException {
		super("video/3gp");
		while (video.read() != -1) ;
	}
}
