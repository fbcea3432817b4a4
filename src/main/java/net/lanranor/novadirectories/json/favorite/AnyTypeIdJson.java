/*
 * Like IdJson, except that ObjectTypeId is read as a string, not an int.
 */
package net.lanranor.novadirectories.json.favorite;

public class AnyTypeIdJson {
	public long Id;
	public String ObjectTypeId;
}
