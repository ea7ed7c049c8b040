package net.ixleria.mobilelibrary.sidbar;

import android.content.Context;

import java.nio.charset.Charset;
import java.text.Collator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Turns a Chinese name into the pinyin first letters of its characters ("北京大学" gives
 * "bjdx"); any other character is kept as it is.
 * <p>
 * The level-1 Hanzi of GB2312 (the 3755 common ones, codes B0A1 to D7F9) are ordered by pinyin,
 * so the GB2312 code of such a character falls into the code range of its initial. For any other
 * Hanzi the Chinese collation decides: where it sorts by pinyin (ICU, as on a device) each
 * initial's section starts at a known character, and the character belongs to the last section
 * start that it does not sort before. A collation that puts the character after all level-1 Hanzi
 * (the JDK's, which knows only GB2312 level 1) gives no initial, and the character is kept.
 * Characters with several readings get the reading of their GB2312 place or collation.
 */
public class ChineseCharacterHelper {

	/** Initials of the sections below (no pinyin syllable starts with i, u or v). */
	private static final String SECTION_LETTERS = "abcdefghjklmnopqrstwxyz";
	/** First GB2312 code of each initial's section; the last entry ends the z section. */
	private static final int[] GB2312_SECTION_CODES = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA,
			0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA,
			0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };
	/** A Hanzi of each initial that sorts before all others of it in the pinyin collation. */
	private static final String[] COLLATION_SECTION_STARTS = { "阿", "八", "擦", "搭", "讹", "发",
			"嘎", "哈", "讥", "咖", "垃", "妈", "拿", "哦", "趴", "七", "然", "撒", "他", "挖", "夕",
			"丫", "匝" };

	/**
	 * Shared instance, so the map of initials found keeps growing across calls.
	 */
	private static ChineseCharacterHelper sInstance;

	private final Collator mCollator;
	/** The last level-1 Hanzi in this collation (座 or 做, depending on the collation). */
	private final String mCollationEnd;
	private final Charset mGb2312;
	/** Initial found for each Hanzi so far; 0 for a Hanzi without a known initial. */
	private final Map<Character, Character> mInitials = new HashMap<Character, Character>();

	private ChineseCharacterHelper() {
		mCollator = Collator.getInstance(Locale.CHINA);
		// Whichever of the two sorts later marks the end of level 1; Hanzi that sort after it get
		// no initial from the collation.
		mCollationEnd = mCollator.compare("座", "做") >= 0 ? "座" : "做";
		Charset gb2312 = null;
		try {
			// A runtime without GB2312 throws here; the catch leaves mGb2312 null.
			gb2312 = Charset.forName("GB2312");
		} catch (Exception e) {
			// without the charset every Hanzi goes through the collation
		}
		mGb2312 = gb2312;
	}

	public static synchronized ChineseCharacterHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ChineseCharacterHelper();
		}
		return sInstance;
	}

	/**
	 * Returns the text with each Chinese character replaced by the lower-case first letter of
	 * its pinyin, or null for null.
	 */
	public String hanyuPinYinConvert(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Only U+4E00 to U+9FA5 is looked up. Every other char, letters and digits included,
			// passes through unchanged, so "A大" gives "Ad".
			char initial = (c >= '\u4e00' && c <= '\u9fa5') ? initialOf(c) : 0;
			sb.append(initial != 0 ? initial : c);
		}
		return sb.toString();
	}

	/**
	 * Synchronized because the map and the collator are shared by every caller of the single
	 * instance.
	 */
	private synchronized char initialOf(char c) {
		Character cached = mInitials.get(c);
		if (cached != null) {
			return cached;
		}
		String s = String.valueOf(c);
		char initial = initialByGb2312(s);
		if (initial == 0) {
			initial = initialByCollation(s);
		}
		// A 0 is cached too, so a Hanzi without an initial is not looked up again.
		mInitials.put(c, initial);
		return initial;
	}

	private char initialByGb2312(String s) {
		if (mGb2312 == null) {
			return 0;
		}
		byte[] bytes = s.getBytes(mGb2312);
		// A character GB2312 cannot encode comes out as one replacement byte, so the length check
		// skips it.
		if (bytes.length != 2) {
			return 0;
		}
		// The two bytes are read unsigned and joined: 0xB0 and 0xA1 give 0xB0A1, the first code of
		// section a.
		int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
		// Section i runs from code i up to, but not including, code i + 1, so 24 codes bound 23
		// sections. Codes outside B0A1 to D7F9, as for level-2 Hanzi, return 0 and go to the
		// collation.
		for (int i = 0; i < SECTION_LETTERS.length(); i++) {
			if (code >= GB2312_SECTION_CODES[i] && code < GB2312_SECTION_CODES[i + 1]) {
				return SECTION_LETTERS.charAt(i);
			}
		}
		return 0;
	}

	private char initialByCollation(String s) {
		// Before 阿 or after the level-1 end no section fits, so 0 is returned and the character is
		// kept.
		if (mCollator.compare(s, COLLATION_SECTION_STARTS[0]) < 0
				|| mCollator.compare(s, mCollationEnd) > 0) {
			return 0;
		}
		// last section whose start does not sort after s
		int low = 0;
		int high = COLLATION_SECTION_STARTS.length - 1;
		while (low < high) {
			// Rounding mid up makes "low = mid" always progress: with low 0 and high 1, mid is 1.
			int mid = (low + high + 1) / 2;
			if (mCollator.compare(s, COLLATION_SECTION_STARTS[mid]) >= 0) {
				low = mid;
			} else {
				high = mid - 1;
			}
		}
		return SECTION_LETTERS.charAt(low);
	}
}
