/*
 * Adds a userId to the "__type" tag; this is a separate class from ParametersJson in the json
 * package.
 */
package net.lanranor.novadirectories.json.participant;

public class ParametersJson {
    public String __type;
    public long userId;
}
