package net.lanranor.util;

import android.text.TextUtils;
import android.util.Patterns;

public class EmailValidator {

	/**
	 * True for an empty text or one that is not an e-mail address.
	 */
	public static boolean isInvalid(String email) {
		return TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}
}
