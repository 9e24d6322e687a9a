/*
 * Shows the preference screen and keeps Settings in one private SharedPreferences file, used by
 * both the screen and the static accessors. getSettings rebuilds a Settings object from the stored
 * values, falls back to defaults for missing ones, and writes the result straight back through
 * setSettings.
 */
package ru.raltavel.bowling;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import ru.raltavel.bowlingonline3d.R;

public class SettingsActivity extends PreferenceActivity {
	private static final String SETTINGS_PREFS = "SettingsPrefs";

	public static Settings getSettings(Context context) {
		Settings currentSettings = new Settings();

		SharedPreferences settings = getPreferences(context);
		try {
			// A stored name that matches no Quality constant, or a value stored under another
			// type, throws a RuntimeException here; it is swallowed, which leaves MEDIUM in place.
			String quality = settings.getString("quality", currentSettings.quality.name());
			currentSettings.quality = Quality.valueOf(quality);
			currentSettings.applyQuality();
		} catch (RuntimeException e) { }

		// The music flag is stored under the key music2, and setSettings writes the same key.
		currentSettings.music = settings.getBoolean("music2", currentSettings.music);
		currentSettings.sound = settings.getBoolean("sound", currentSettings.sound);
		currentSettings.vibration = settings.getBoolean("vibration", currentSettings.vibration);
		
		// Writing back stores every key, so an unreadable quality entry is replaced by the
		// fallback.
		setSettings(context, currentSettings);

		return currentSettings;
	}

	public static void setSettings(Context context, Settings currentSettings) {
		SharedPreferences settings = getPreferences(context);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("quality", currentSettings.quality.name());
		editor.putBoolean("music2", currentSettings.music);
		editor.putBoolean("sound", currentSettings.sound);
		editor.putBoolean("vibration", currentSettings.vibration);

		editor.commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This must come before addPreferencesFromResource, so that the screen's preferences read
		// and write the SettingsPrefs file rather than the default one.
		getPreferenceManager().setSharedPreferencesName(SETTINGS_PREFS);
		
		addPreferencesFromResource(R.xml.settings);
		
		// Normalises the stored values through getSettings; the returned object is not kept.
		getSettings(this);
	}

}
