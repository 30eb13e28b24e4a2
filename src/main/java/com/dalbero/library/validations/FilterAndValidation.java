/*
 * Pairs a list of Android input filters, applied while a field is typed into, with a listener that
 * checks the finished text; both references are stored as given and only read back.
 */
package com.dalbero.library.validations;

import android.text.InputFilter;

import java.util.ArrayList;

public class FilterAndValidation {
	private ArrayList<InputFilter> filters;
	private ValidationListener validationListener;

	public FilterAndValidation(ArrayList<InputFilter> filters, ValidationListener validationListener) {
		this.filters = filters;
		this.validationListener = validationListener;
	}

	public ArrayList<InputFilter> getFilters() {
		return this.filters;
	}

	public ValidationListener getValidationListener() {
		return this.validationListener;
	}
}
