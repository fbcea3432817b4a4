/*
 * Response parameters that carry only the server's "__type" tag string.
 */
package net.lanranor.novadirectories.json;

public class ParametersJson {
	public String __type;
}
