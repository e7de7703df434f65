/*
 * Provides boolean checks for form input given as strings or dates. Most checks report null as
 * valid and leave required-field checks to isEmpty. Numeric checks accept a comma as the decimal
 * separator by turning it into a dot before parsing. Range checks are inclusive at both ends, and
 * optional ignore values pass regardless of the range. Dates are parsed with caller-supplied
 * SimpleDateFormat patterns, and only isValidDate and isValidAge parse strictly.
 */
package org.dalsavik.nvr.dispatcher.web.validation;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class Validator {
	
	public boolean isValidStringLength(String str, int maxLength) {
		return (str == null || str.length() <= maxLength);
	}
	
	public boolean isValidStringLengthMin(String str, int minLength) {
		return (str == null || str.length() >= minLength);
	}

	public boolean isEmpty(String str) {
		// Whitespace-only text counts as empty, since "  " trims to "".
		return (str == null || str.trim().equals(""));
	}

	public boolean isBoolean(String str) {
		// The match is exact and case-sensitive, so "TRUE" or " true" fail.
		return ("true".equals(str) || "false".equals(str) || str == null);
		
	}
	
	public boolean isValidDate(String str, String format) {
		// null gilt als gültig
		if (str == null)
			return true;
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		dateFormat.setLenient(false);
		// A failed parse gives null; text after a valid date is left unread and fails too.
		ParsePosition position = new ParsePosition(0);
		return dateFormat.parse(str, position) != null && position.getIndex() == str.length();
	}
	
	public boolean isNumber(String str) {
		if(str == null)
			return true;
		// A single leading minus is stripped before the digit check: "-12" passes, but "1.5",
		// "+3", "--1", "" and "-" fail, because isNumeric rejects empty text.
		return StringUtils.isNumeric(str.startsWith("-") ? str.substring("-".length()) : str);
	}
	
	public boolean isFloat(String str) {
		if (str == null)
			return true;
		// Float.parseFloat also accepts forms such as "1e3", "NaN" or a trailing "f", so these
		// count as numbers.
		str = str.replace(',', '.');
		try {
			Float.parseFloat(str);
		} catch (NumberFormatException pe) {
			return false;
		}
		return true;
	}
	
	public boolean isValidRange(String value, float min, float max) {
		if(value == null)
			return true;
		// The comma becomes a dot, so "3,5" checked against 0..5 parses to 3.5 and passes. "NaN"
		// parses, but both comparisons are false, so it fails.
		value = value.replace(',', '.');
		
		float val;
		try {
			val = Float.parseFloat(value);
			return (min <= val && val <= max);
		} catch (Exception e) {
			return false;
		}
	}
	
	public boolean isValidRange(String value, double min, double max) {
		if(value == null)
			return true;
		value = value.replace(',', '.');
		
		double val;
		try {
			val = Double.parseDouble(value);
			return (min <= val && val <= max);
		} catch (Exception e) {
			return false;
		}
	}
	
	public boolean isValidRange(String value, double min, double max, double ignore) {
		if(value == null)
			return true;
		value = value.replace(',', '.');
		
		double val;
		try {
			val = Double.parseDouble(value);
			// The ignore value passes outside the range: with range 0..10 and ignore 99, "99"
			// passes and "11" fails.
			return (min <= val && val <= max) || val == ignore;
		} catch (Exception e) {
			return false;
		}
	}
	
	public boolean isValidRange(String value, float min, float max, float ignore) {
		if(value == null)
			return true;
		value = value.replace(',', '.');
		
		float val;
		try {
			val = Float.parseFloat(value);
			return (min <= val && val <= max) || val == ignore;
		} catch (Exception e) {
			return false;
		}
	}
	
	public boolean isValidRange(String value, float min, float max, float ignore, float ignore2) {
		if (value == null)
			return true;
		value = value.replace(',', '.');
		
		float val;
		try {
			val = Float.parseFloat(value);
			return (min <= val && val <= max) || val == ignore || val == ignore2;
		} catch (Exception e) {
			return false;
		}
	}
	
	public boolean isValidRange(String value, int min, int max, int ignore, int ignore2) {
		if (value == null)
			return true;
		// Replacing the comma makes "3,0" into "3.0", which Integer.parseInt rejects, so only
		// whole numbers can pass.
		value = value.replace(',', '.');
		
		int val;
		try {
			val = Integer.parseInt(value);
			return (min <= val && val <= max) || val == ignore || val == ignore2;
		} catch (Exception e) {
			return false;
		}
	}
	
	public boolean isValidRange(String value, String dateFormat, Date min, Date max) {
		if(value == null)
			return true;
		
		SimpleDateFormat sDateFormat = new SimpleDateFormat(dateFormat);
		Date val = null;
		try {
			// This parse is lenient and stops at the end of the date text, so rolled-over days and
			// trailing characters are not rejected; min and max must be non-null.
			val = sDateFormat.parse(value);
		} catch (Exception e) {
			return false;
		}
		return (min.getTime() <= val.getTime() && val.getTime() <= max.getTime());
	}
	
	public boolean isValidRange(String value, String dateFormat, String min, Date max, int ignore) {
		// The ignore number is compared as text, so with ignore 0 the input "0" passes without any
		// date parsing.
		if(value == null || ("" + ignore).equals(value))
			return true;
		
		Date minimum;
		try {
			minimum = new SimpleDateFormat(dateFormat).parse(min);
		} catch (ParseException pe) {
			return false;
		}

		SimpleDateFormat sDateFormat = new SimpleDateFormat(dateFormat);
		Date val = null;
		try {
			val = sDateFormat.parse(value);
		} catch (Exception e) {
			return false;
		}
		return (minimum.getTime() <= val.getTime() && val.getTime() <= max.getTime());
	}
	
	public boolean isValidRange(String value, String dateFormat, String min, Date max) {
		Date minimum;
		try {
			// min is parsed before the null check, so an unparsable min returns false even for a
			// null value.
			minimum = new SimpleDateFormat(dateFormat).parse(min);
		} catch (ParseException pe) {
			return false;
		}
		
		if(value == null)
			return true;
		
		SimpleDateFormat sDateFormat = new SimpleDateFormat(dateFormat);
		Date val = null;
		try {
			val = sDateFormat.parse(value);
		} catch (Exception e) {
			return false;
		}
		
		return (minimum.getTime() <= val.getTime() && val.getTime() <= max.getTime());
	}
	
	/**
	 * Prüft, ob die Eingabe genau vorkomma Vor- und nachkomma Nachkommastellen hat.
	 */
	public boolean isValidPlaces(String eingabe, int vorkomma, int nachkomma) {
		if(eingabe == null)
			return true;
		eingabe = eingabe.replace(',', '.');
		
		// Needs exact digit counts: with vorkomma 2 and nachkomma 1 the total is 4, so "12,5"
		// passes, while "2.5" fails on length and "125" fails because indexOf gives -1.
		int gesamtLaenge = vorkomma + nachkomma + 1;
		
		int kommaPosition = eingabe.indexOf('.');
		
		return (eingabe.length() == gesamtLaenge && kommaPosition == vorkomma && (eingabe.length() - (kommaPosition+1)) == nachkomma);
	}
	
	/**
	 * Prüfung, ob Zeit1 vor oder gleich Zeit2 ist.
	 */
	public boolean isValidTimeOrder(Date before, Date after) {
		if (before == null || after == null)
			return false;
		
		// Equal instants count as correctly ordered; a null on either side gives false.
		return before.before(after) || before.equals(after);
	}
	
	/**
	 * Gibt das Alter abhängig zum Geburtsdatum zurück, -1 bei einem Datum in der Zukunft.
	 */
	private int getAge(Date dateOfBirth) {
		int age = 0;
		Calendar born = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		
		if(dateOfBirth!= null) {
			now.setTime(new Date());
			born.setTime(dateOfBirth);
			if(born.after(now)) {
				return -1;
			}
			// Subtracts the years, then takes one off if this year's birthday is still to come:
			// born on the 15th, checked on the 10th of the same month 24 years later, the result
			// is 23. A null birth date gives 0.
			age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
			if(now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
					|| (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
							&& now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH)))  {
				age--;
			}
		}
		
		return age;
	}

	/**
	 * Überprüft den Eingabewert(value) anhand des regulären Audrucks(regex) auf Richtigkeit. 
	 */
	public boolean isValidRegex(Object value, String regex) {
		// matches must cover the whole string, so "\\d+" rejects "12a".
		return value.toString().matches(regex);
	}
	
	/**
	 * Überprüft den Eingabewert(value) anhand des regulären Audrucks(regex) auf Richtigkeit. 
	 */
	public boolean isValidRegex(String value, String regex) {
		return value.matches(regex);
	}
	
	/**
	 * Validierung auf das richtige Alter.
	 */
	public boolean isValidAge(String value, String pattern, int min, int max) {
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
			dateFormat.setLenient(false);
			Date d = dateFormat.parse(value);
			int age = getAge(d);
			// A birth date in the future gives -1, which fails any min of 0 or more.
			return age >= min & age <= max;
		} catch (ParseException e) {
			return false;
		}
		
	}
	
	public boolean isValidAge(Date d, int min, int max) {
		int age = getAge(d);
		// A null date yields age 0, so it passes whenever min is 0.
		return age >= min & age <= max;
	}
}
