package com.elvovex.lib.cash.order.control;

import com.elvovex.lib.cash.order.model.License;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;

/**
 * Makes license codes: the license's fields signed with the seller's private key.
 */
final class LicenseManager {

	private LicenseManager() {
		// static only
	}

	/**
	 * Returns "fields.signature" (both URL-safe base64), fields being "product,order,issuer,name".
	 */
	static String create(License license, PrivateKey key) throws GeneralSecurityException {
		// For example, product 5, order 12, issuer 0 and name x sign the text "5,12,0,x".
		byte[] fields = (license.getProduct() + "," + license.getOrder() + "," + license.getIssuer() + "," + license.getName()).getBytes(StandardCharsets.UTF_8);
		// Java names elliptic curve keys "EC" while the signature is "SHA256withECDSA"; RSA keys
		// give "SHA256withRSA".
		String algorithm = key.getAlgorithm().equals("EC") ? "ECDSA" : key.getAlgorithm();
		Signature signature = Signature.getInstance("SHA256with" + algorithm);
		signature.initSign(key);
		signature.update(fields);
		// The URL-safe alphabet without padding never holds '.', so the single '.' separator stays
		// unambiguous.
		Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
		return encoder.encodeToString(fields) + "." + encoder.encodeToString(signature.sign());
	}

}
