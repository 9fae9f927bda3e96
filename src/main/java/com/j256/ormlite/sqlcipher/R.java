package com.j256.ormlite.sqlcipher;

public final class R {

	/**
	 * 	string resources.
	 */
	public static final class string {
		
		// @formatter:off
		public static final int app_name = 0x7f070049;
		// @formatter:on
	}
}
