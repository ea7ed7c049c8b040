package net.ixleria.mobilelibrary.utils;

import java.util.Comparator;

/**
 * Orders map keys in ascending natural string order, for the signed parameter lists.
 */
public class MapKeyComparator implements Comparator<String> {

	@Override
	public int compare(String str1, String str2) {
		// Compares UTF-16 code units, so upper case sorts before lower case: "Z" comes before "a".
		// A null key throws.
		return str1.compareTo(str2);
	}
}
