/*
 * Checks one string and returns an int result code, such as InputFilterManager's VALIDATE_ values.
 */
package com.dalbero.library.validations;

public interface ValidationListener {
	int onValidate(String text);
}
