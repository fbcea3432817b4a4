/*
 * Holds one PlainHtmlJson per language; the field pt reads the JSON key "pt-BR", which is not a
 * valid Java name.
 */
package net.lanranor.novadirectories.json;

import com.google.gson.annotations.SerializedName;

public class MultiLanguagePlainHtmlJson {
	public PlainHtmlJson en;
	public PlainHtmlJson es;

	@SerializedName("pt-BR")
	public PlainHtmlJson pt;
}
