/*
 * Static character and string tests behind the email and password checks: ASCII letters, digits, a
 * fixed symbol set and Android's email address pattern.
 */
package com.dalbero.library.validations;

import android.util.Patterns;

public final class Validator {
	private Validator() {
		// static helpers only
	}

	public static boolean isEmailCharacter(char character) {
		return (isEnglishCharacter(character) || character == '.'
				|| character == '-' || character == '_' || character == '@' || Character
					.isDigit(character));
	}

	public static boolean isEnglishCharacter(char character) {
		return (character >= 'a' && character <= 'z')
				|| (character >= 'A' && character <= 'Z');
	}

	public static boolean isValidEmail(CharSequence text) {
		return text == null ? false : isValidEmail(text.toString());
	}

	public static boolean isValidEmail(String str) {
		// matches() requires the whole string to fit the pattern, not just a part of it.
		return str == null ? false : Patterns.EMAIL_ADDRESS.matcher(str)
				.matches();
	}

	public static boolean isPasswordCharacter(char character) {
		// !@#$%^&*()
		return isEnglishCharacter(character) || Character.isDigit(character)
				|| "!@#$%^&*()".contains("" + character);
	}

	public static boolean isValidPassword(String str) {
		// An empty string passes because no character can fail; length limits are left to callers.
		// Null throws at length().
		for (int i = 0; i < str.length(); i++) {
			if (!isPasswordCharacter(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
