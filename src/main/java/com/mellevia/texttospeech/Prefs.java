/*
 * Settings screen built from the settings XML resource. When YachtTimer.FINAL_RELEASE is true, the
 * FakeMode preference is taken out of the DeveloperOnly group so it no longer appears. The four
 * manual coordinate preferences show their current text as their summary, set in onCreate and
 * onResume and again on each preference change. The change listener is registered in onResume and
 * removed in onPause, so summaries only refresh live while the screen is in front.
 */
package com.mellevia.texttospeech;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

import com.rennevan.yachttimertrial.R;

public class Prefs extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		if(YachtTimer.FINAL_RELEASE){


		// Precondition for this branch: the XML must define both FakeMode and a DeveloperOnly
		// group, or removePreference or setEnabled fails on null.
		Preference myPref=findPreference("FakeMode");

			PreferenceGroup preferenceGroup=(PreferenceGroup)findPreference("DeveloperOnly");


            preferenceGroup.removePreference(myPref);

		myPref.setEnabled(false);
		}


		getPreferenceScreen().getSharedPreferences();
		// These keys match the ones ManualActivity writes, so the summaries show what that screen
		// saved; each must be an EditTextPreference in the XML, or the cast or setSummary fails.
		EditTextPreference editTextPreference = (EditTextPreference) findPreference(this
				.getString(R.string.manuallonRC));
		editTextPreference.setSummary(editTextPreference.getText());
		
		EditTextPreference editTextPreference2 = (EditTextPreference) findPreference(this
				.getString(R.string.manuallatRC));
		editTextPreference2.setSummary(editTextPreference2.getText());
		EditTextPreference editTextPreference3 = (EditTextPreference) findPreference(this
				.getString(R.string.manuallatpin));
		editTextPreference3.setSummary(editTextPreference3.getText());
		EditTextPreference editTextPreference4 = (EditTextPreference) findPreference(this
				.getString(R.string.manuallonpin));
		editTextPreference4.setSummary(editTextPreference4.getText());
		
	}

	/**
	 * Called when the activity is about to start interacting with the user.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Registration is paired with the unregister in onPause.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		// Set up a listener whenever a key changes

		EditTextPreference editTextPreference = (EditTextPreference) findPreference(this
				.getString(R.string.manuallonRC));
		// Summaries are set again here so values changed while another screen was in front show on
		// return.
		editTextPreference.setSummary(editTextPreference.getText());

		editTextPreference = (EditTextPreference) findPreference(this
				.getString(R.string.manuallatRC));
		editTextPreference.setSummary(editTextPreference.getText());

		editTextPreference = (EditTextPreference) findPreference(this
				.getString(R.string.manuallatpin));
		editTextPreference.setSummary(editTextPreference.getText());
		
		editTextPreference = (EditTextPreference) findPreference(this
				.getString(R.string.manuallonpin));
		editTextPreference.setSummary(editTextPreference.getText());
	}

	/**
	 * Called when Activity is about to lose focus.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// The key is ignored: a change to any preference refreshes all four summaries.
		EditTextPreference editTextPreference = (EditTextPreference) findPreference(this
				.getString(R.string.manuallonRC));
		editTextPreference.setSummary(editTextPreference.getText());

		editTextPreference = (EditTextPreference) findPreference(this
				.getString(R.string.manuallatRC));
		editTextPreference.setSummary(editTextPreference.getText());

		editTextPreference = (EditTextPreference) findPreference(this
				.getString(R.string.manuallatpin));
		editTextPreference.setSummary(editTextPreference.getText());
		
		editTextPreference = (EditTextPreference) findPreference(this
				.getString(R.string.manuallonpin));
		editTextPreference.setSummary(editTextPreference.getText());

	}
}
