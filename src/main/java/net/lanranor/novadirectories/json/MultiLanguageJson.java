/*
 * Holds one text in English, Spanish and Brazilian Portuguese; the field pt reads the JSON key
 * "pt-BR".
 */
package net.lanranor.novadirectories.json;

import com.google.gson.annotations.SerializedName;

public class MultiLanguageJson {
    public String en;
    public String es;
    @SerializedName("pt-BR")
    public String pt;
}
