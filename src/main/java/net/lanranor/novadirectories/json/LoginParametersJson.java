/*
 * Holds a user name and a password as two JSON string fields.
 */
package net.lanranor.novadirectories.json;

public class LoginParametersJson {
    public String userName;
    public String password;
}
