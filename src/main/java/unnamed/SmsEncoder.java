package unnamed;

import java.io.UnsupportedEncodingException;

public final class SmsEncoder {

	/**
	 * Mode 0 is iso-8859-15, 1 is iso-8859-1 and 2 is UTF-8. encodeGsm never sets it back to 0, so
	 * a fallback persists across calls.
	 */
	public static byte encodingMode = 0;

	/**
	 * A flat list of pairs: a source character, then its replacement. Only characters outside the
	 * basic set are looked up, and the first match wins.
	 */
	public static int[] substitutionTable =
	{
	        '$', 0x02,
	        '@', 0x00,
	        '_', 0x11,
	        0xA1, '@',
	        0xA3, 0x01,
	        0xA5, 0x03,
	        0xA7, '_',
	        0xBF, '`',
	        0xC0, 'A',
	        0xC1, 'A',
	        0xC2, 'A',
	        0xCD, 'I',
	        0xCE, 'I',
	        0xCF, 'I',
	        0xD0, 'D',
	        0xD1, ']',
	        0xD2, 'O',
	        0xD3, 'O',
	        0xD4, 'O',
	        0xD5, 'O',
	        0xD6, '\\',
	        0xD8, 0x0B,
	        0xD9, 'U',
	        0xDA, 'U',
	        0xDB, 'U',
	        0xDC, '^',
	        0xDD, 'Y',
	        0xDF, '\u001E',
	        0xE0, 0x7F,
	        0xE1, 'a',
	        0xE2, 'a',
	        0xE3, 'a',
	        0xE4, '{',
	        0xE5, 0x0F,
	        0xE6, 0x1D,
	        0xE7, 'c',
	        0xE8, 0x04,
	        0xE9, 0x05,
	        0xEA, 'e',
	        0xEB, 'e',
	        0xEC, 0x07,
	        0xED, 'i',
	        0xEE, 'i',
	        0xEF, 'i',
	        0xF0, 'd',
	        0xF1, '}',
	        0xF2, 0x08,
	        0xF3, 'o',
	        0xF4, 'o',
	        0xF5, 'o',
	        0xF6, '|',
	        0xF8, 0x0C,
	        0xF9, 0x06,
	        0xFA, 'u',
	        0xFB, 'u',
	        0xFC, '~',
	        0xFD, 'y',
			0x13, 0x13,
			0x10, 0x10,
			0x19, 0x19,
			0x14, 0x14,
			0x1A, 0x1A,
			0x16, 0x16,
			0x18, 0x18,
			0x12, 0x12,
			0x17, 0x17,
			0x15, 0x15,
			0xC4, '[',
			0xC5, 0x0E,
			0xC9, 0x1F,
			0xC7, 0x09,
			0xCA, 'E',
			0xCB, 'E',
			0xCC, 'I',
			0xC6, 0x1C,
			0xC3, 'A',
			0xC8, 'E'
	};

	// Escape table
	public static int[] escapeTable =
	{
	        '[', '<',
	        '\\', '/',
	        ']', '>',
	        '^', 0x14,
	        '{', '(',
	        '|', '@',
	        '}', ')',
	        '~', '=',
	        0x80, 'e',
	        0xA4, 'e'
	};

	/**
	 * Packs the low 7 bits of each byte, most significant first, into consecutive bits. The output
	 * is ceil(n*7/8) bytes: 3 bytes give 21 bits and 3 bytes out, 8 bytes give 7.
	 */
	public static byte[] packSeptets(byte[] data) {
		short[] masks = {
				0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01
		};

		int extraEmpty = 8;
		if ((((data.length * 7) % 8)) == 0) {
			extraEmpty = 0;
		}

		// Allocate space for new array
		byte[] packed = new byte[(((data.length * 7) + (extraEmpty - ((data.length * 7) % 8))) / 8 )];

		byte j = 0;
		int k = 0;

		for (int i = 0; i < data.length; i++) {
			// z starts at 1 to skip each input byte's top bit. Each target bit is set at most
			// once, so += acts as OR.
			for (byte z = 1; z < masks.length; z++) {
				if ((data[i] & masks[z]) == masks[z]) {
					// Set the bit
					packed[k] += masks[j];
				}

				// Position in the packed bit array
				j = (byte)((j + 1) % 8);

				if (j == 0) {
					// A new byte is being used in the packed array
					// so lets move the packed array counter up
					k++;
				}
			}
		}

		return packed;
	}

	/**
	 * Checks if a character is part of the basic GSM character set.
	 */
	private static boolean isBasicGsmChar(int c) {
		// Space and many symbols are not listed here. They go through the tables, and space also
		// comes out unchanged through the final fallback.
		return
				(0x0a == c) ||
				(0x21 <= c && 0x23 >= c) ||
				(0x25 <= c && 0x3f >= c) ||
				(0x41 <= c && 0x5a >= c) ||
				(0x61 <= c && 0x7a >= c);
	}
	/**
	 * Encodes a given string as GSM characters.
	 * @param s    The string to encode.
	 * @return     The encoded string.
	 */
	public static String encodeGsm(String s) {

		char[] d;

		// Try to unpack the string from

		// ISO-8859-15
		try {
			// The bytes are turned back into chars with the platform default encoding. The
			// byte-value checks below assume each byte becomes one char.
			d = new String(s.getBytes("iso-8859-15")).toCharArray();
		} catch (UnsupportedEncodingException usee) {
			try {
				d = new String(s.getBytes("iso-8859-1")).toCharArray();
				encodingMode = 1;
			} catch (UnsupportedEncodingException e) {
				try {
					d = new String(s.getBytes("UTF-8")).toCharArray();
					encodingMode = 2;
				} catch (UnsupportedEncodingException se) {
					d = s.toCharArray();
				}
			}
		}

		String e = "";

		// For UTF-8 input, a two-byte sequence starting with 0xC2 already has the code point in
		// its second byte.
		for (int i = 0; i < d.length; i++) {
			// Check for multi-byte UTF characters
			if (encodingMode == 2 && i < d.length - 1 && d[i] == 0xc2 && d[i+1] >= 0xa0 && d[i+1] <= 0xbf) {
				// Skip the lead byte
				i++;
			} else if (encodingMode == 2 && i < d.length - 1 && d[i] == 0xc3 && d[i+1] >= 0x80 && d[i+1] <= 0xbf) {
				// Skip the lead byte and shift the second one
				i++;
				// For a sequence starting with 0xC3, adding 0x40 gives the code point: 0xC3 0xA9
				// becomes 0xE9.
				d[i] += 0x40;
			} else if (encodingMode == 2 && i < d.length - 2 && d[i] == 0xe2 && (d[i+1] == 0x82 || d[i+1] == 0x201a) && (d[i+2] == 0xa0 || d[i+2] == 0xac)) {
				// 3 char sequence, mapped to 0x80
				i = i + 2;
				// This three-byte sequence is collapsed to 0x80, which is then found in
				// escapeTable.
				d[i] = (char)0x80;
			}

			// Find the best way to add the character
			if (isBasicGsmChar(d[i])) {
				e += d[i];
			} else {
				char[] a;
				// Check if this character has a replacement
				if ( (a = findSubstitute(d[i])) != null) {
					e += a[0];
				} else {
					// Check escape
					if ( (a = findEscape(d[i])) != null) {
						// Escape marker
						e += (char)0x1b;
						// Add it to the string
						e += a[0];
					} else {
						// A character with no mapping becomes a space, so every input character
						// yields at least one output character.
						e += " ";
					}
	            }
			}
		}

		return e;
	}

	private static char[] findSubstitute(char c) {
		char[] r = new char[1];
		// Returns a new one-character array on the first match, or null if there is none.
		for (int i = 0; i < substitutionTable.length; i += 2) {
			if ((char)substitutionTable[i] == c) {
				// Found it
				r[0] = (char)substitutionTable[i + 1];
				return r;
			}
		}
		return null;
	}

	private static char[] findEscape(char c) {
		char[] r = new char[1];
		for (int i = 0; i < escapeTable.length; i += 2) {
			if ((char)escapeTable[i] == c) {
				// Found it
				r[0] = (char)escapeTable[i + 1];
				return r;
			}
		}
		return null;
	}
}
