/*
 * Hashes the source text as UTF-8 with SHA-256 and returns the 32-byte digest as 64 lowercase hex
 * characters.
 */
package com.calvafen.launcher.common.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns the "uuid^*#versionCode" text into the license token the requests carry: a one-way
 * digest, the same for the same text. It holds no key and checks nothing.
 */
public class LicenseFactory {

	public String generateLicense(String source) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest(source.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// %02x gives each byte exactly two digits and reads negative bytes as unsigned: -1
				// becomes "ff" and 10 becomes "0a".
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-256, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
