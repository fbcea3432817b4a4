package net.lanranor.util;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Text for accent- and case-insensitive search: "Éva Ãngelo" gives "eva angelo". null gives "".
 */
public class StringNormalizer {

	public static String normalize(String text) {
		if (text == null) {
			return "";
		}
		String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
		return decomposed.replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase(Locale.ROOT);
	}
}
