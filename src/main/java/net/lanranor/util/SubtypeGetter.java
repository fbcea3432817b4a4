package net.lanranor.util;

import java.util.ArrayList;
import java.util.List;

public class SubtypeGetter {

	/**
	 * The powers of two set in the mask, smallest first: 6 gives [2, 4].
	 */
	public static List<Integer> getAll(int mask) {
		List<Integer> subtypes = new ArrayList<>();
		for (int bit = 0; bit < 31; bit++) {
			if ((mask & (1 << bit)) != 0) {
				subtypes.add(1 << bit);
			}
		}
		return subtypes;
	}
}
