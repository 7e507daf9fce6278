package com.galbeno.identiza.metadata;

/**
 * Settings of the installation, read from system properties.
 */
public class IdentizaSettings {

	/**
	 * Directory for downloaded and unpacked files: the "identiza.tempPath" property, or the JVM's
	 * temp directory when it is not set.
	 */
	public static String getUserTempPath() {
		return System.getProperty("identiza.tempPath", System.getProperty("java.io.tmpdir"));
	}
}
