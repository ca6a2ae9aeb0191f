/*
 * Lets the user type the latitude and longitude of the RC and pin line ends and stores them as
 * strings in the default SharedPreferences, under keys taken from string resources. The four
 * fields start with the saved values, or "45" when a key is missing. OK saves all four and closes;
 * Cancel closes without saving. Prefs shows the same four keys.
 */
package com.mellevia.texttospeech;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rennevan.yachttimertrial.R;

public class ManualActivity extends Activity implements View.OnClickListener {
    public static final String TAG = "ManualActivity";
    private EditText RClat, RClon, Pinlat, Pinlon;
    private Button okButton, cancelButton;
    SharedPreferences myPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manual);
        cancelButton = findViewById(R.id.cancelButtonManual);
        okButton = findViewById(R.id.okButtonManual);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        RClat = findViewById(R.id.RClateditText);
        RClon = findViewById(R.id.RCloneditText);
        Pinlat = findViewById(R.id.PinlateditText);
        Pinlon = findViewById(R.id.PinloneditText);
        myPreference = PreferenceManager.getDefaultSharedPreferences(this);
        Pinlat.setText(myPreference.getString(getString(R.string.manuallatpin), "45"));
        Pinlon.setText(myPreference.getString(getString(R.string.manuallonpin), "45"));
        RClat.setText(myPreference.getString(getString(R.string.manuallatRC), "45"));
        RClon.setText(myPreference.getString(getString(R.string.manuallonRC), "45"));
    }

    @Override
    public void onClick(View v) {

        // Any click that is not Cancel falls through to saving, so OK needs no check of its own.
        if (v.getId() == R.id.cancelButtonManual) {
            finish();
            return;
        }
        // Values are stored exactly as typed, with no parsing, so empty or non-numeric text is
        // saved too; each key is a separate edit and apply.
        myPreference.edit().putString(getString(R.string.manuallatpin), Pinlat.getText().toString()).apply();
        myPreference.edit().putString(getString(R.string.manuallonpin), Pinlon.getText().toString()).apply();
        myPreference.edit().putString(getString(R.string.manuallonRC), RClon.getText().toString()).apply();
        myPreference.edit().putString(getString(R.string.manuallatRC), RClat.getText().toString()).apply();
        finish();
    }
}
