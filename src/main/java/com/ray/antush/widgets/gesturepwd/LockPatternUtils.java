package com.ray.antush.widgets.gesturepwd;

import java.util.List;

/**
 * Turns a drawn pattern into the text the app hashes and stores.
 */
public class LockPatternUtils {

	/**
	 * Each cell becomes one digit, its index 0-8 counted row by row from the top left
	 * (e.g. an L down the left side and along the bottom is "03678").
	 */
	public static String patternToString(List<LockPatternView.Cell> pattern) {
		if (pattern == null) {
			return "";
		}
		StringBuilder builder = new StringBuilder(pattern.size());
		for (LockPatternView.Cell cell : pattern) {
			builder.append((char) ('0' + cell.getIndex()));
		}
		return builder.toString();
	}
}
