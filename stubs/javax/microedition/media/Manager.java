/*
 * Stand-in for the phone's Mobile Media API Manager, replacing MicroEmulator 2.0.4's, which gives no
 * player for capture or video. It stands before the emulator's jar on the classpath.
 * Only the members that the MIDlet calls.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;

import device.Camera;
import device.Microphone;
import device.VideoScreen;

public final class Manager {

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (locator.startsWith("capture://audio")) return new Microphone();
		if (locator.startsWith("capture://video")) return new Camera();
		throw new MediaException("No player for " + locator);
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if ("audio/x-wav".equals(type)) {
			// played by the emulator's own player, as the emulator does it
			SampledAudioPlayer player = new SampledAudioPlayer();
			player.open(stream, type);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		if ("video/3gp".equals(type)) return new VideoScreen(stream);
		throw new MediaException("No player for " + type);
	}
}
