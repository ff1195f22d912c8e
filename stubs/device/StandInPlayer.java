/*
 * Stand-in for the phone's media devices (microphone, camera, video screen): the Player life cycle,
 * the controls that each device has, and the video display settings, which it keeps and does not draw.
 */
package device;

import javax.microedition.media.Control;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;

public abstract class StandInPlayer implements javax.microedition.media.Player {

	private final String contentType;
	private int state = UNREALIZED;
	private int x, y, width, height;
	private boolean visible;

	protected StandInPlayer(String contentType) { this.contentType = contentType; }

	public String getContentType() { return contentType; }
	public void realize() { state = REALIZED; }
	public void prefetch() { state = PREFETCHED; }
	public void start() { state = STARTED; }
	public void stop() { state = PREFETCHED; }
	public void deallocate() { state = REALIZED; }
	public void close() { state = CLOSED; }
	public int getState() { return state; }
	public long setMediaTime(long now) { return 0; }
	public long getMediaTime() { return TIME_UNKNOWN; }
	public long getDuration() { return TIME_UNKNOWN; }
	public void setLoopCount(int count) { }
	public void addPlayerListener(PlayerListener listener) { }
	public void removePlayerListener(PlayerListener listener) { }

	public Control[] getControls() {
		return new Control[] { (Control) this };
	}

	public Control getControl(String type) {
		if (type.endsWith("RecordControl") && this instanceof RecordControl) return (Control) this;
		if (type.endsWith("VideoControl") && this instanceof VideoControl) return (Control) this;
		return null;
	}

	/* VideoControl, for the players that have it */
	public Object initDisplayMode(int mode, Object arg) { return null; }
	public void setDisplayLocation(int x, int y) { this.x = x; this.y = y; }
	public void setDisplaySize(int width, int height) { this.width = width; this.height = height; }
	public void setVisible(boolean visible) { this.visible = visible; }
	public int getDisplayWidth() { return width; }
	public int getDisplayHeight() { return height; }
}
