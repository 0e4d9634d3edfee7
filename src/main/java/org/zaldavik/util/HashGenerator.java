/*
 * Hashes text with SHA-256 and returns the digest as lowercase hexadecimal, and makes random
 * salts. A salted hash is the plain hash of clearText followed by salt, so the same salt must be
 * reused to reproduce it. If SHA-256 is unavailable, the stack trace is printed and null is
 * returned.
 */
package org.zaldavik.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class HashGenerator {

	static final String algorithm = "SHA-256";

	/*
	 * das salz wird an den klartext angehaengt
	 */
	public static String generateHash(String clearText, String salt){
		return generateHash(clearText+salt);

	}



	/*
	 * generiert für clearText einen hash
	 */

	public static String generateHash(String clearText){
		MessageDigest md;
		try {
			md = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			System.out.println("Fehler beim erzeugen des MessageDigest");
			return null;
		}
		md.reset();
		md.update(clearText.getBytes());
		byte[] bytesdata = md.digest();

		StringBuilder stringBuilder = new StringBuilder();
		for (byte b : bytesdata) {
			// Adding 0x100 forces three hex digits, so substring(1) keeps exactly two, with a
			// leading zero. Byte 10 gives 266, "10a", "0a"; byte -1 gives 255+256=511, "1ff",
			// "ff". The 32 digest bytes give 64 characters.
			stringBuilder.append(Integer.toString((b&0xff) + 0x100, 16).substring(1));
		}
		return stringBuilder.toString();      
	}


	public static String generateSalt(){
		SecureRandom random = new SecureRandom();
		// The 130 random bits in base 32 give at most 26 characters, and fewer when the high bits
		// happen to be zero.
		return new BigInteger(130, random).toString(32);
	}


}
