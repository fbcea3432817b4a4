/*
 * Identifies a server object by its numeric id and its object type id.
 */
package net.lanranor.novadirectories.json;

public class IdJson {
	public long Id;
	public int ObjectTypeId;
}
