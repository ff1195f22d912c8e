package org.cyrovik;

/**
 * Base64 encoder (standard alphabet, '=' padding) for the message data.
 */
public class Base64 {

	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/**
	 * 
	 * @param data the bytes to encode
	 * @return the Base64 text
	 */
	public static String encode(final byte[] data) {
		StringBuffer encoded = new StringBuffer((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3) {
			// up to three bytes make 24 bits, read as four 6 bits characters
			int left = data.length - i;
			int bits = (data[i] & 0xff) << 16;
			if (left > 1) bits |= (data[i + 1] & 0xff) << 8;
			if (left > 2) bits |= data[i + 2] & 0xff;
			encoded.append(ALPHABET.charAt((bits >> 18) & 0x3f));
			encoded.append(ALPHABET.charAt((bits >> 12) & 0x3f));
			encoded.append(left > 1 ? ALPHABET.charAt((bits >> 6) & 0x3f) : '=');
			encoded.append(left > 2 ? ALPHABET.charAt(bits & 0x3f) : '=');
		}
		return encoded.toString();
	}
}
