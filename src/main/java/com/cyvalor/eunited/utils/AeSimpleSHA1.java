package com.cyvalor.eunited.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Produces the SHA-1 digest of a string as 40 lowercase hex characters; the digest is 20 bytes and
 * each byte becomes two digits.
 */
public class AeSimpleSHA1 {

	/**
	 * Writes each byte as two lowercase hex digits, high nibble first; for example, byte 0x3A
	 * gives "3a".
	 */
	private static String convertToHex(byte[] data) {
		StringBuilder buf = new StringBuilder();

		for (byte aData : data) {

			int halfbyte = (aData >>> 4) & 0x0F;
			int two_halfs = 0;

			do {

				if ((0 <= halfbyte) && (halfbyte <= 9))
					buf.append((char) ('0' + halfbyte));
				else
					buf.append((char) ('a' + (halfbyte - 10)));

				halfbyte = aData & 0x0F;

			} while (two_halfs++ < 1);

		}

		return buf.toString();
	}

	public static String SHA1(String text) throws NoSuchAlgorithmException,
			UnsupportedEncodingException {
		MessageDigest md;
		md = MessageDigest.getInstance("SHA-1");
		byte[] sha1hash;
		sha1hash = text.getBytes("iso-8859-1");

		// ISO-8859-1 gives one byte per character, and one for a surrogate pair, so the whole
		// array is hashed by its own length.
		md.update(sha1hash, 0, sha1hash.length);

		sha1hash = md.digest();

		return convertToHex(sha1hash);

	}

}
