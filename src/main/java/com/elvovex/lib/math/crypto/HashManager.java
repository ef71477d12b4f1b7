package com.elvovex.lib.math.crypto;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Hashes secrets such as passwords for storage.
 */
public final class HashManager {

	private HashManager() {
		// no instantiation
	}

	/**
	 * Returns the Base64 text of the SHA-256 hash of the salt followed by the UTF-8 text, so equal
	 * texts under different salts (e.g. ids) hash apart; no text has no hash (null), which matches
	 * no stored hash.
	 */
	public static String hashStringToBase64(String text, long salt) {
		if (text == null) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			// The salt goes first, as 8 big-endian bytes, ByteBuffer's default order; salt 1 gives
			// seven zero bytes and then 1.
			digest.update(ByteBuffer.allocate(8).putLong(salt).array());
			return Base64.getEncoder().encodeToString(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-256, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

}
