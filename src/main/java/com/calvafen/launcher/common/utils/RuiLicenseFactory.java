/*
 * Builds a license by passing the device identifier and version code, joined exactly as in
 * RUtilities.getLicense, to LicenseFactory.
 */
package com.calvafen.launcher.common.utils;

import android.content.Context;

import com.calvafen.launcher.common.security.LicenseFactory;

public class RuiLicenseFactory {
	public static String generateRuiLicense(Context cx) {
		String uuID = RUtilities.getUUIDProperty(cx);
		int version = RUtilities.getVersionCode(cx);
		String licenseSource = uuID + "^*#" + version;
		String license = new LicenseFactory().generateLicense(licenseSource);
		return license;
	}
}
