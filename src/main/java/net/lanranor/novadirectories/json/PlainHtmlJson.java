/*
 * Holds one text in both HTML and plain form, plus the server's "__type" tag.
 */
package net.lanranor.novadirectories.json;

public class PlainHtmlJson {
	public String Html;
	public String Plain;
	public String __type;
}
