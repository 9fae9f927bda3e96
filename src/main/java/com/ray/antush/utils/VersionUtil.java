/*
 * Compares dotted version strings part by part as integers and returns 1, -1 or 0; an empty string
 * ranks below any non-empty one.
 */
package com.ray.antush.utils;

import android.text.TextUtils;

public class VersionUtil {


	public static int compareVersion(String version1, String version2) {
		int compare = 0;

		if (TextUtils.isEmpty(version1) && TextUtils.isEmpty(version2)) {
			compare = 0;
		}else if (!TextUtils.isEmpty(version1) && TextUtils.isEmpty(version2)) {
			compare = 1;
		}else if (TextUtils.isEmpty(version1) && !TextUtils.isEmpty(version2)) {
			compare = -1;
		}else{
			try {
				int[] versionArr1 = parseVersionToIntegerArray(version1);
				int[] versionArr2 = parseVersionToIntegerArray(version2);
				// The shorter version is padded with zeros, so "1.0" equals "1", and "1.2" is less
				// than "1.10" because 2 < 10.
				int maxVersionLength = Math.max(versionArr1.length, versionArr2.length);
				for (int i = 0; i < maxVersionLength; i++) {
					int v1 = i < versionArr1.length ? versionArr1[i] : 0;
					int v2 = i < versionArr2.length ? versionArr2[i] : 0;
					if (v1 > v2) {
						compare = 1;
						break;
					} else if (v1 < v2) {
						compare = -1;
						break;
					}
				}
			} catch (Exception e) {
				// A part that is not an integer, such as "1.a", falls back to string comparison,
				// whose result can be any positive or negative number.
				compare = version1.compareTo(version2);
			}
		}
		return compare;
	}


    public static int[] parseVersionToIntegerArray(String version) {
        // The dot is escaped because split takes a regex; "1.2." parses as [1, 2], while "1..2"
        // makes parseInt throw.
        String[] versionArr = version.split("\\.");
        int[] integerArr = new int[versionArr.length];
        for (int i = 0; i < versionArr.length; i++) {
            integerArr[i] = Integer.parseInt(versionArr[i]);
        }
        return integerArr;
    }
}
