/*
 * Holds settings as text in a map. Typed setters turn values into strings, and typed getters parse
 * them back, returning the given default when a key is absent. Keys are lower-cased with the
 * English locale on every call, so "Foo" and "foo" name the same entry. The Bundle field is only
 * written by its setter; no method shown here reads it.
 */
package com.solmera.nuoya.util;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppPreferences {

	private HashMap<String, String> prefs;
	private Bundle preferencesBundleExtras;

	public void setPreferencesBundle(Bundle value) {

		preferencesBundleExtras = value;
	}

	public AppPreferences() {

		this.prefs = new HashMap<>(20);
	}

	public void set(String key, String value) {

		// Lower-casing with Locale.ENGLISH keeps keys the same whatever the device's default
		// locale and its case rules.
		this.prefs.put(key.toLowerCase(Locale.ENGLISH), value);
	}

	public void set(String key, boolean value) {

		// Values are stored as text, e.g. true becomes "true" and 2.5 becomes "2.5".
		this.set(key, "" + value);
	}

	public void set(String key, int value) {

		this.set(key, "" + value);
	}

	public void set(String key, double value) {

		this.set(key, "" + value);
	}

	public Map<String, String> getAll() {
		// The live map is returned, so changes made through it change this object.
		return prefs;
	}


	public boolean getBoolean(String key, boolean defaultValue) {

		Boolean value = defaultValue;
		String keyLowerCase = key.toLowerCase(Locale.ENGLISH);
		String valueString = this.prefs.get(keyLowerCase);

		if (valueString != null)
			value = Boolean.parseBoolean(valueString);

		return value;
	}

	public boolean contains(String key) {
		// A key stored with a null value counts as absent.
		return getString(key, null) != null;
	}
	public int getInteger(String key, int defaultValue) {

		int value = defaultValue;
		String keyLowerCase = key.toLowerCase(Locale.ENGLISH);
		String valueString = this.prefs.get(keyLowerCase);

		if (valueString != null)
			value = (int) Long.decode(valueString).longValue();

		return value;
	}

	public double getDouble(String key, double defaultValue) {

		double value = defaultValue;
		String keyLowerCase = key.toLowerCase(Locale.ENGLISH);
		String valueString = this.prefs.get(keyLowerCase);

		if (valueString != null)
			value = Double.valueOf(valueString).doubleValue();

		return value;
	}

	public String getString(String key, String defaultValue) {

		String value = defaultValue;
		String keyLowerCase = key.toLowerCase(Locale.ENGLISH);
		String valueString = this.prefs.get(keyLowerCase);

		if (valueString != null)
			value = valueString;

		return value;
	}


}
