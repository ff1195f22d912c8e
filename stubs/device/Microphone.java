/*
 * Stand-in for the phone's microphone: it records silence as a WAV file (PCM, 8 kHz, 16-bit, mono)
 * as long as the recording lasted.
 */
package device;

public class Microphone extends Recorder {

	private static final int RATE = 8000;

	public Microphone() { super("audio/x-wav"); }

	protected byte[] record(long millis) {
		int size = (int) (millis * RATE / 1000) * 2;
		byte[] wav = new byte[44 + size];
		put(wav, 0, "RIFF");
		putInt(wav, 4, 36 + size, 4);
		put(wav, 8, "WAVEfmt ");
		putInt(wav, 16, 16, 4);			// format chunk size
		putInt(wav, 20, 1, 2);			// PCM
		putInt(wav, 22, 1, 2);			// mono
		putInt(wav, 24, RATE, 4);
		putInt(wav, 28, RATE * 2, 4);	// bytes per second
		putInt(wav, 32, 2, 2);			// bytes per sample
		putInt(wav, 34, 16, 2);			// bits per sample
		put(wav, 36, "data");
		putInt(wav, 40, size, 4);
		return wav;
	}

	private static void put(byte[] b, int at, String s) {
		for (int i = 0; i < s.length(); i++) b[at + i] = (byte) s.charAt(i);
	}

	/** little-endian */
	private static void putInt(byte[] b, int at, int value, int bytes) {
		for (int i = 0; i < bytes; i++) b[at + i] = (byte) (value >> (8 * i));
	}
}
