package net.ixleria.mobilelibrary.sidbar;

import java.util.Comparator;

/**
 * Orders the school picker's entries by their sort letter, A to Z, with "#" (names that do not
 * start with a letter) last. Entries with the same letter keep their order (Collections.sort is
 * stable).
 */
public class CharacterComparator implements Comparator<CharacterSortModel> {

	@Override
	public int compare(CharacterSortModel o1, CharacterSortModel o2) {
		String l1 = o1.getSortLetters();
		String l2 = o2.getSortLetters();
		boolean other1 = l1 == null || "#".equals(l1);
		boolean other2 = l2 == null || "#".equals(l2);
		if (other1 || other2) {
			// Null and "#" rank equal to each other and after every letter.
			return other1 == other2 ? 0 : (other1 ? 1 : -1);
		}
		// Plain string order, so the letters must share one case: "a" sorts after "Z".
		return l1.compareTo(l2);
	}
}
