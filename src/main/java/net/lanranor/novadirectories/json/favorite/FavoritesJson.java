/*
 * Holds the list of favorite items read from the JSON key "Data".
 */
package net.lanranor.novadirectories.json.favorite;

import java.util.List;

public class FavoritesJson {
	public List<AnyTypeJson> Data;
}
