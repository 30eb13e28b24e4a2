/*
 * Builds one shared filter-and-check pair for each field kind (first name, last name, mobile,
 * email, password) when the class loads. Static methods either install a kind's length filter on
 * an EditText or run its check on a string. An instance keeps its own registry of EditTexts tagged
 * with a kind string: addInput records the tag and installs the matching filter at once, and
 * validate later reads each field's current text, runs the matching check and returns only the
 * failures. The pairs are static, so every instance and field shares them, and a change to one
 * filter list reaches every field of that kind.
 */
package com.dalbero.library.validations;

import android.text.InputFilter;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class InputFilterManager {
	/**
	 * SUCCESS is the only code validate treats as passing; each error code names the rule a text
	 * broke.
	 */
	public static final int VALIDATE_SUCCESS = 32;
	public static final int VALIDATE_MIN_LENGTH_ERROR = 81;
	public static final int VALIDATE_MAX_LENGTH_ERROR = 82;
	public static final int VALIDATE_FORMAT_ERROR = 83;

	private static final int MIN_LENGTH_SOI = 1;
	private static final int MAX_LENGTH_SOI = 5;
	private static final int MIN_LENGTH_MOO = 1;
	private static final int MAX_LENGTH_MOO = 5;
	private static final int MIN_LENGTH_ROAD = 1;
	private static final int MAX_LENGTH_ROAD = 50;
	private static final int MIN_LENGTH_BUILDING = 1;
	private static final int MAX_LENGTH_BUILDING = 10;
	private static final int MIN_LENGTH_HOME_NUMBER = 1;
	private static final int MAX_LENGTH_HOME_NUMBER = 10;
	/**
	 * Mobile has only a maximum; its check accepts any text.
	 */
	private static final int MAX_LENGTH_MOBILE = 11;
	/**
	 * Names must be 2 to 50 characters; the maximum also sizes the typing filter.
	 */
	private static final int MIN_LENGTH_NAME = 2;
	private static final int MAX_LENGTH_NAME = 50;

	/**
	 * Passwords must be 4 to 20 characters.
	 */
	private static final int MIN_LENGTH_PASSWORD = 4;
	private static final int MAX_LENGTH_PASSWORD = 20;
	private static final int MAX_LENGTH_EMAIL = 50;

	/**
	 * Built once at class load; each factory reads only compile-time constants, so the declaration
	 * order of these fields does not matter.
	 */
	private static FilterAndValidation emailFilters = createDefaultEmailFilters();
	private static FilterAndValidation passwordFilters = createDefaultPasswordFilters();
	
	private static FilterAndValidation firstNameFilter = createDefaultFirstNameFilters();
	private static FilterAndValidation lastNameFilter = createDefaultLastNameFilters();
	private static FilterAndValidation mobileFilter = createDefaultMobileFilter();
	
	/**
	 * Kind tags for addInput and validate, compared with equals, so any string with the same text
	 * selects the same kind.
	 */
	public static String FIRST_NAME = "FIRST_NAME";
	public static String LAST_NAME = "LAST_NAME";
	public static String MOBILE = "MOBILE";
	public static String EMAIL = "EMAIL";
	public static String PASSWORD = "PASSWORD";

	/**
	 * Maps each registered field to its kind tag; registering a field again replaces its tag, and
	 * HashMap keeps no order.
	 */
	private HashMap<EditText, String> validateList = new HashMap<EditText,String>();
	
	// Private Static Method

	private static FilterAndValidation createDefaultFirstNameFilters() {
		// The capacity of 2 is only an initial size; one LengthFilter is added, which cuts typed
		// or pasted input at 50 characters.
		ArrayList<InputFilter> filters = new ArrayList<InputFilter>(2);
		filters.add(new InputFilter.LengthFilter(MAX_LENGTH_NAME));
		FilterAndValidation filterAndValidation = new FilterAndValidation(filters, new ValidationListener() {
			@Override
			public int onValidate(String text) {
				// Example: "A" has length 1 < 2 and returns 81. Null text throws at length().
				if (text.length() < MIN_LENGTH_NAME) {
					return VALIDATE_MIN_LENGTH_ERROR;
				} else if (text.length() > MAX_LENGTH_NAME) {
					return VALIDATE_MAX_LENGTH_ERROR;
				}
				return VALIDATE_SUCCESS;
			}
		});
		return filterAndValidation;
	}
	private static FilterAndValidation createDefaultLastNameFilters() {
		ArrayList<InputFilter> filters = new ArrayList<InputFilter>(2);
		filters.add(new InputFilter.LengthFilter(MAX_LENGTH_NAME));
		FilterAndValidation filterAndValidation = new FilterAndValidation(filters, new ValidationListener() {
			@Override
			public int onValidate(String text) {
				// Same rules and codes as the first-name check.
				if (text.length() < MIN_LENGTH_NAME) {
					return VALIDATE_MIN_LENGTH_ERROR;
				} else if (text.length() > MAX_LENGTH_NAME) {
					return VALIDATE_MAX_LENGTH_ERROR;
				}
				return VALIDATE_SUCCESS;
			}
		});
		return filterAndValidation;
	}
	private static FilterAndValidation createDefaultMobileFilter() {
		ArrayList<InputFilter> filters = new ArrayList<InputFilter>(2);
		filters.add(new InputFilter.LengthFilter(MAX_LENGTH_MOBILE));
		FilterAndValidation filterAndValidation = new FilterAndValidation(filters, new ValidationListener() {
			@Override
			public int onValidate(String text) {
				// Every text passes, null included; only the 11-character typing limit restricts
				// mobile input.
				return VALIDATE_SUCCESS;
			}
		});
		return filterAndValidation;
	}
	private static FilterAndValidation createDefaultEmailFilters() {
		ArrayList<InputFilter> filters = new ArrayList<InputFilter>(2);
		filters.add(new InputFilter.LengthFilter(MAX_LENGTH_EMAIL));
		FilterAndValidation filterAndValidation = new FilterAndValidation(filters, new ValidationListener() {
			@Override
			public int onValidate(String text) {
				// Format is tested first, so an overlong malformed address reports 83, not 82;
				// null selects the String overload of isValidEmail, which returns false, giving
				// 83.
				if (!Validator.isValidEmail(text)) {
					return VALIDATE_FORMAT_ERROR;
				} else if (text.length() > MAX_LENGTH_EMAIL) {
					return VALIDATE_MAX_LENGTH_ERROR;
				}
				return VALIDATE_SUCCESS;
			}
		});
		return filterAndValidation;
	}

	private static FilterAndValidation createDefaultPasswordFilters() {
		ArrayList<InputFilter> filters = new ArrayList<InputFilter>(2);
		filters.add(new InputFilter.LengthFilter(MAX_LENGTH_PASSWORD));
		FilterAndValidation filterAndValidation = new FilterAndValidation(filters, new ValidationListener() {
			@Override
			public int onValidate(String text) {
				// Length is checked before characters. Example: "abc" (3) gives 81; "abcd efg" (8)
				// passes length, but the space is not an allowed password character, giving 83.
				if (text.length() < MIN_LENGTH_PASSWORD) {
					return VALIDATE_MIN_LENGTH_ERROR;
				} else if (text.length() > MAX_LENGTH_PASSWORD) {
					return VALIDATE_MAX_LENGTH_ERROR;
				} else if (!Validator.isValidPassword(text)) {
					return VALIDATE_FORMAT_ERROR;
				}
				return VALIDATE_SUCCESS;
			}
		});
		return filterAndValidation;
	}

	// Public Static Method

	public static void loadDefaultFilters() {

	}

	public static void applyFirstNameFilter(EditText editText) {
		ArrayList<InputFilter> filters = firstNameFilter.getFilters();
		// setFilters replaces all of the field's current filters; the array is new, but its filter
		// objects are shared with every field of this kind.
		editText.setFilters(filters.toArray(new InputFilter[filters.size()]));
	}
	
	public static void applyFullNameFilter(EditText editText){
		
	}
	
	public static void applyCreditCardNumber(EditText editText){
		
	}
	
	public static void applyCreditCardSecurityCode(EditText editText){
		
	}

	public static int validateFirstName(String text) {
		// Delegates to the shared listener and returns one of the four result codes.
		return firstNameFilter.getValidationListener().onValidate(text);
	}

	public static void applyLastNameFilter(EditText editText) {
		ArrayList<InputFilter> filters = lastNameFilter.getFilters();
		editText.setFilters(filters.toArray(new InputFilter[filters.size()]));
	}

	public static int validateLastName(String text) {
		return lastNameFilter.getValidationListener().onValidate(text);
	}

	public static void applyEmailFilter(EditText editText) {
		ArrayList<InputFilter> filters = emailFilters.getFilters();
		editText.setFilters(filters.toArray(new InputFilter[filters.size()]));
	}

	/**
	 * Null or malformed text gives 83; otherwise 82 or 32.
	 */
	public static int validateEmail(String text) {
		return emailFilters.getValidationListener().onValidate(text);
	}

	public static void applyPasswordFilter(EditText editText) {
		ArrayList<InputFilter> filters = passwordFilters.getFilters();
		editText.setFilters(filters.toArray(new InputFilter[filters.size()]));
	}

	public static int validatePassword(String text) {
		return passwordFilters.getValidationListener().onValidate(text);
	}
	
	

	public static void applyMobileFilter(EditText editText) {
		ArrayList<InputFilter> filters = mobileFilter.getFilters();
		editText.setFilters(filters.toArray(new InputFilter[filters.size()]));
	}

	// Use Method

	public void addInput(EditText editText, String validation) {
		// The tag is stored before any branch runs, even when no branch matches. A null tag is
		// stored and then throws at equals, and it makes validate throw for that entry later.
		validateList.put(editText, validation);
		if(validation.equals(FIRST_NAME)){
			InputFilterManager.applyFirstNameFilter(editText);
		} else if(validation.equals(LAST_NAME)){
			InputFilterManager.applyLastNameFilter(editText);
		} else if(validation.equals(MOBILE)){
			InputFilterManager.applyMobileFilter(editText);
		} else if(validation.equals(PASSWORD)){
			InputFilterManager.applyPasswordFilter(editText);
		} else if(validation.equals(EMAIL)){
			InputFilterManager.applyEmailFilter(editText);
		}
	}

	public HashMap<EditText, Integer> validate() {
		// Holds only failures, so an empty map means every registered field passed.
		HashMap<EditText, Integer> errors = new HashMap<EditText, Integer>();
		
		Iterator<Map.Entry<EditText, String>> it = this.validateList.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<EditText, String> pairs = it.next();
			String validation = pairs.getValue();
			// Each field is judged on its text at the time of this call, not at registration.
			String value = pairs.getKey().getText().toString();
			
			int validateResult = VALIDATE_SUCCESS;
			// MOBILE and unknown tags match no branch and keep SUCCESS, so they never appear in
			// the result.
			if(validation.equals(FIRST_NAME)){
				validateResult = InputFilterManager.validateFirstName(value);
			} else if(validation.equals(LAST_NAME)){
				validateResult = InputFilterManager.validateLastName(value);
			} else if(validation.equals(PASSWORD)){
				validateResult = InputFilterManager.validatePassword(value);
			} else if(validation.equals(EMAIL)){
				validateResult = InputFilterManager.validateEmail(value);
			} 
			
			// Example: a PASSWORD field holding "ab" gets 81 and is stored under that EditText; a
			// passing field is left out.
			if(validateResult != InputFilterManager.VALIDATE_SUCCESS){
				errors.put(pairs.getKey(),new Integer(validateResult));
			}
		}
		return errors;
	}
	
}
