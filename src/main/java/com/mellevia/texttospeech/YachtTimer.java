/*
 * Runs a race-start countdown timer on one screen and speaks the remaining time through
 * text-to-speech. When GPS fields are enabled, it also uses LocationData to measure the boat
 * against the start, with the line ends kept as the RC and pin locations. A main-thread Handler
 * loop calls updateTimer every 10 ms: it refreshes the status line, latches the distance at the
 * start, and redraws and announces the time when a second or minute changes. onLocationChanged
 * appends each fix to locData's track and updates distance, speed, time to line, time to kill and
 * the background colour, while onTouch drives the shared Timer from button presses. onResume
 * reloads every preference and starts GPS, onPause saves the clock offset and coordinates, and the
 * track is written as KML when the timer stops and as a text line at the start.
 */
package com.mellevia.texttospeech;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.rennevan.yachttimertrial.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalTime;
import java.util.Locale;

/**
 * The activity registers itself as location listener, text-to-speech init listener, touch listener
 * for all eight buttons and permission callback. Location updates are requested from onResume and
 * onPause on the main thread, so all of these callbacks share its fields without locking.
 */
public class YachtTimer extends Activity implements LocationListener, TextToSpeech.OnInitListener, View.OnTouchListener, ActivityCompat.OnRequestPermissionsResultCallback {
    // Time Handler:
    public final int MHANDLER_REFRESH_MS = 10;
    // format selectors for Timer.getGPXTime
    private static final int FILE_NAME = 1;
    /**
     * Key in the activity's private preferences for the GPS clock offset. onPause writes it, and
     * onResume reads it with Long.MAX_VALUE as the default when nothing was saved.
     */
    private static final String GPS_SYNC_OFFSET = "gpssyncoffset";
    /**
     * Bundle key for the timer's start time. This key and the three after it, together with
     * IS_LOCKED, are written by onSaveInstanceState and read by onRestoreInstanceState.
     */
    private static final String START_TIME = "mStartTime";
    private static final String STOPPED_TIME = "mStoppedTime";
    private static final String COUNTDOWN_LENGTH = "countdownlenght";
    private static final String IS_TIMER_STARTED = "iscountdown";
    private static final long NO_TIMER_TIME = Long.MAX_VALUE;
    private static final String IS_LOCKED = "locked";
    private static final String NOT_STARTED_AT_ALL = "notStartedAtAll";
    /**
     * Scale that turns the ratio of timer view width to a sample string's measured width into a
     * timer text size in calculateTextSizes.
     */
    private static final int TIMER_TEXT_MULTIPLIER = 30;
    /**
     * Scale for the four data fields, applied to the field height over the height of the "00:00"
     * sample; portrait uses half of it.
     */
    private static final int FIELDS_TEXT_MULTIPLIER = 30;
    /**
     * Private-preference keys for the last current, pin and RC coordinates. They are stored as
     * float, so each pause and resume narrows the double coordinates to float precision.
     */
    private static final String CURR_LAT = "CurrLat";
    private static final String CURR_LON = "CurrLon";
    private static final String PIN_LAT = "PinLat";
    private static final String PIN_LON = "PinLon";
    private static final String RC_LAT = "RCLat";
    private static final String RC_LON = "RCLon";
    private static final int GPX_TIME = 0;
    private static final int MANUAL_LINE = 1;
    /**
     * Track cap of 10 × 3600 × 2 = 72000 points; past it, onLocationChanged drops the oldest point
     * for each new fix. At one fix per second that is twenty hours of track.
     */
    private static final int MAX_POINTS_SAVED = 10 * 3600 * 2;
    private static final String TAG = "Yacht Timer";
    static boolean FINAL_RELEASE = true;
    /**
     * Root view whose colour setBackground changes to show how close the boat is to the line.
     */
    View layout;
    boolean helpShown = false;
    /**
     * When true, both sync buttons call timer.sync() while running. When false, the sync button
     * calls syncDown and the prog button syncUp, and the button labels follow the same choice in
     * onTouch and onRestoreInstanceState.
     */
    boolean syncRounds = true;
    // Text to Speech:
    boolean ttsTime = true, ttsDistance = false, ttsTTK = false, ttsSpeed = false;
    /**
     * isOCS is set when the distance captured at the start is zero or negative and then forces a
     * red background. updateRC and updatePin make the next fix overwrite that line end, and
     * GPSTimeSynced lets only the first fix set the clock offset.
     */
    boolean isOCS = false, locked = false, updateRC = false, updatePin = false, GPSTimeSynced = false;
    /**
     * fakeMode replaces each fix's coordinates with locData.getFakeLocation(timer). startDistFound
     * latches once the start distance is captured and is cleared only by the clear button. rcMode
     * changes which seconds are spoken.
     */
    boolean fakeMode = false, startDistFound = false, keepGPSrunning = true, rcMode = false;
    boolean GPXKMLlogging = true;
    /**
     * Colour resource currently on the layout, so the distance bands call setBackground only when
     * the band changes.
     */
    int background = R.color.cyan;
    /**
     * Index in the track of the fix taken when the countdown passed zero. It stays -1 until
     * updateTimer captures the start distance and is reset by clear; writeTxt reads the time of
     * this point.
     */
    int pointOfStart = -1;
    private Button mStartButton;
    private Button mSyncButton;
    private Button mProgButton;
    private Button mClearButton;
    private Button mRCButton;
    private ImageButton mSettingsButton;
    private Button mPinButton;
    private ImageButton mLockButton;
    TextView timerTextView;
    TextView distTextView;
    TextView timeToLineTextView;
    TextView speedTextView;
    TextView timeToKillTextView;
    TextView ttkTitleText;
    TextView spdTitleText;
    TextView ttlTitleText;
    TextView dstTitleText;
    TextView accuracyTextView;
    TextView statusTextView;
    TextView timeTextView;
    /**
     * Reference fix for closing speed. At the end of each onLocationChanged with distance shown,
     * it is moved back to the first stored point at least SPEED_TIME seconds older than the new
     * fix.
     */
    Location oldCurrLocation;
    LocationManager GPSmgr;
    LocationData locData;

    private TextToSpeech mTts;
    /**
     * GPS time of the last spoken speed, distance or time-to-kill value; it throttles those
     * announcements.
     */
    long oldGpsTime = 0;
    /**
     * Length in seconds of the look-back window used for oldCurrLocation, read from the
     * "SpeedListPref" preference.
     */
    int SPEED_TIME = 1;
    /**
     * Distance to the line captured on the first updateTimer pass after zero; its sign decides
     * isOCS, and it is shown in the timer text around the start and written by writeTxt.
     */
    double startDistance = 0;
    /**
     * Band width for the background colours, compared with the start-line distance: up to one
     * length is yellow and up to three is green.
     */
    int boatLength = 10;
    int GPSdelayPaused;
    int GPSdelayNotLastMinute = 5000, GPSdelayLastMinute = 0, GPSdelayInRace = 5000;
    /**
     * Static so other classes can read the orientation choice that onResume applies.
     */
    public static boolean landscapeMode;

    // Timer:
    Timer timer = new Timer();

    int lastPoint;
    /**
     * Whether speech may be used at all. It starts false and is set by onInit once the engine
     * reports its result, so sayString stays silent until then.
     */
    boolean tts;
    private int fieldsTextSize = 50;
    /**
     * Sizes computed by calculateTextSizes from view sizes, the sample-string bounds and pixel
     * density; updateTimer chooses among them by minute count and orientation.
     */
    float buttonTextSize, timerTextSizeNormal, timerTextViewSizeOverTen, timerTextViewSizeOverHundred, timerTextViewSizeBig, textWidth, pixelDensity;
    int timerTextViewSizeBigPortrait;
    /**
     * Percentage from "TextSizeListPref"; 100 leaves the computed timer sizes unchanged and 150
     * makes them half again as large.
     */
    private double textSizeMultiplier = 100;
    /**
     * Bounds of the samples "00", "0:00", "00:00" and "000:00" measured at 50 px. Only their
     * ratios to view sizes are used, matching timer text with one, two and three minute digits.
     */
    Rect rect2, rect3, rect4, rect5;
    /**
     * Orientation cached by calculateTextSizes; updateTimer reads it, so it reflects the last
     * sizing pass.
     */
    int orientation;

    boolean everyFifteen = false;
    Vibrator vibrator;

    /**
     * showDistance turns on the GPS fields and location updates. distanceBeingShown is true while
     * onLocationChanged shows the start distance in the timer text, which stops updateTimer from
     * overwriting it.
     */
    boolean showDistance = false, distanceBeingShown = false;

    public static double manualRCLatitude, manualRCLongitude, manualPinLatitude, manualPinLongitude;
    static public Resources resources;

    /**
     * Called when the activity is first created. This is where you should do all
     * of your normal static set up to create views, bind data to lists, and so
     * on. This method is passed a Bundle object containing the activity's
     * previous state -- only if that state was captured by
     * onSaveInstanceState(Bundle). Always followed by onStart().
     *
     * @param savedInstanceState Bundle
     */
    @SuppressLint("CutPasteId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        /**
         * We should call initialization of the window before creating the layout,
         * that's why we call requestWindowFeature() method before setContentView().
         */
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_relative);
        // Kept in a static field so code outside the activity can reach the app resources.
        resources = getResources();

        // Keeps the display on for the whole countdown without user touches.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // find textwidths
        Paint myPaint = new Paint();
        // Bold sans-serif at 50 px gives fixed reference bounds; calculateTextSizes scales from
        // these regardless of the actual text size later set on the views.
        myPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        myPaint.setTextSize(50f);
        rect2 = new Rect();
        rect3 = new Rect();
        rect4 = new Rect();
        rect5 = new Rect();
        myPaint.getTextBounds("00", 0, 2, rect2);
        myPaint.getTextBounds("0:00", 0, 4, rect3);
        myPaint.getTextBounds("00:00", 0, 5, rect4);
        myPaint.getTextBounds("000:00", 0, 6, rect5);

        // location
        locData = new LocationData();
        // Starts with time 0, so the first fix's time differs from it and the time-to-line branch
        // can run.
        oldCurrLocation = new Location("gps");

        // Views must be bound before anything that sizes or writes text, including the posted
        // runnable and onResume.
        setButtons();
        setTextFields();

        // Posting to a view runs the block after the first layout pass, when getWidth and
        // getHeight return real sizes for calculateTextSizes instead of zero.
        mStartButton.post(new Runnable() {

            @Override
            public void run() {
                calculateTextSizes();
                updateTimer(true);
            }
        });

        layout = findViewById(R.id.layout);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Created once. Initialisation completes asynchronously in onInit, and sayString does
        // nothing before then because tts is still false.
        if (mTts == null) mTts = new TextToSpeech(this, this);
        // Starts the self-rescheduling loop; onDestroy removes it, and the start button and
        // restore re-post it after removing any pending copy.
        mHandler.postDelayed(mUpdateTimeTask, MHANDLER_REFRESH_MS);

    }

    @Override
    public void onBackPressed() {
        // Offers three choices: finish the activity, move the task to the back so the loop, GPS
        // and speech keep running, or cancel with no action.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Closing App")
                .setMessage("Are you sure you want to exit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                    }

                }).setNegativeButton("No", null).setNeutralButton("Run in Background", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                YachtTimer.this.moveTaskToBack(true);

            }
        })
                .show();
    }

    @Override
    public void onDestroy() {

        // Stops location delivery, the update loop and the speech engine before the activity goes,
        // so none of them calls back into it afterwards.
        if (GPSmgr != null) GPSmgr.removeUpdates(YachtTimer.this);
        mHandler.removeCallbacks(mUpdateTimeTask);
        if (mTts != null) {
            mTts.stop();
            mTts.shutdown();
        }
        super.onDestroy();
    }


    @Override
    public void onInit(int status) {
        // Speech is enabled only when the engine started and US English is available; any other
        // result turns it off for the rest of the activity's life.
        if (status == TextToSpeech.SUCCESS) {

            int result = mTts.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                tts = false;
            } else {
                tts = true;
            }
        } else {
            tts = false;
        }
    }

    private void sayString(String s) {
        if (!tts) {
            return;
        }
        // QUEUE_FLUSH drops anything still being spoken, so each new countdown number replaces an
        // unfinished one instead of queueing behind it.
        if (mTts != null) mTts.speak(s, TextToSpeech.QUEUE_FLUSH, null);
    }

    // Buttons

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.d(TAG, "Motionevent: " + event.toString());
        // Acts only on ACTION_DOWN, so a press triggers at once. Returning false lets the button's
        // own touch handling, such as its pressed state, still run.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        Intent settingsActivity;
        switch (v.getId()) {
            case R.id.settings_button:
                // Launch settings activity
                settingsActivity = new Intent(this, Prefs.class);
                startActivity(settingsActivity);
                break;
            case R.id.sync_button:
                // While running, the button syncs the countdown by the mode in syncRounds and
                // refreshes the timer at once; when stopped, it adds a second.
                if (timer.isTimerStarted()) {
                    if (!syncRounds) timer.syncDown();
                    else timer.sync();
                    timer.update();
                } else timer.progSec();
                updateTimer(true);
                break;

            case R.id.lock_button:
                lockUnlock();
                break;
            case R.id.start_button:
                if (!timer.isTimerStarted()) {
                    timer.start();
                    mStartButton.setText(R.string.stop);
                    if (!syncRounds) {
                        mSyncButton.setText(R.string.sync_minus);
                        mProgButton.setText(R.string.sync_plus);
                    } else {
                        mSyncButton.setText(R.string.sync);
                        mProgButton.setText(R.string.sync);
                    }
                    // Removing first guarantees only one copy of the loop is pending before it is
                    // posted again.
                    mHandler.removeCallbacks(mUpdateTimeTask);
                    mHandler.postDelayed(mUpdateTimeTask, MHANDLER_REFRESH_MS);
                    mClearButton.setEnabled(false);
                } else {
                    // On stop, the whole track and both line ends go to KmlWriter when logging is
                    // on. If storage permission is missing, it is requested and this stop writes
                    // nothing.
                    if (GPXKMLlogging) if (isStoragePermissionGranted())
                        KmlWriter.writeKml(locData.getLocationList(), locData.getRC(), locData.getPin());
                    timer.stop();
                    mSyncButton.setText(getString(R.string.sec_plus));
                    mProgButton.setText(getString(R.string.min_plus));
                    mClearButton.setEnabled(true);
                    mStartButton.setText(getString(R.string.start));
                }
                // With auto-lock on, any start or stop hides the buttons except the lock button,
                // which stays visible to undo it.
                if (autoLock) {
                    setAllButtonsVisibility(View.GONE);
                    locked = true;
                } else {
                    locked = false;
                }
                updateTimer(true);
                break;

            case R.id.prog_button:

                // When stopped, the button adds a minute and enables clear; while running, it
                // syncs the other way from the sync button when syncRounds is off.
                if (!timer.isTimerStarted()) {
                    timer.progMin();
                    mClearButton.setEnabled(true);
                    updateTimer(true);
                    break;
                } else {
                    if (!syncRounds) timer.syncUp();
                    else timer.sync();
                    updateTimer(true);

                }
                break;

            case R.id.clear_button:
                // Resets the timer, the start-distance latch, the start index and the whole track,
                // so the next start measures its distance afresh.
                timer.clear();
                startDistFound = false;
                timerTextView.setText(getString(R.string._0_00));
                mStartButton.setText(getString(R.string.start));
                mClearButton.setEnabled(false);
                mProgButton.setEnabled(true);
                mStartButton.setEnabled(true);
                mProgButton.setText(getString(R.string.min_plus));
                mSyncButton.setText(getString(R.string.sec_plus));
                pointOfStart = -1;
                locData.getLocationList().clear();
                updateTimer(true);
                break;
            case R.id.RC_button:
                // Takes the last known position now and also sets updateRC, so the next fix
                // overwrites the RC end with a fresher position and shows the line again.
                locData.getRC().set(locData.getCurrentLocation());
                updateRC = true;
                showStartLineToast();
                break;
            case R.id.pin_button:
                locData.getPin().set(locData.getCurrentLocation());
                updatePin = true;
                showStartLineToast();
                break;


        }
        return false;
    }


    boolean autoLock = false;

    @Override
    protected void onResume() {
        // All settings are reread on every resume, so changes made in the Prefs activity apply on
        // return.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        pixelDensity = metrics.density;

        // Restores the saved GPS clock offset; Long.MAX_VALUE is passed when none was saved.
        timer.setGPSSyncTime(getPreferences(Context.MODE_PRIVATE).getLong(GPS_SYNC_OFFSET, Long.MAX_VALUE));

        // List preferences are stored as strings and parsed here; text that is not a whole number
        // throws NumberFormatException.
        SPEED_TIME = Integer.parseInt(prefs.getString("SpeedListPref", "3"));
        boatLength = Integer.parseInt(prefs.getString("BoatLenghtListPref", "10"));
        
        // Restores the saved line ends and position. Without saved values, RC is at 45, 15 and the
        // pin 0.001 degrees of latitude north of it, so the line never has zero length.
        locData.getRC().setLatitude(getPreferences(Context.MODE_PRIVATE).getFloat(RC_LAT, 45));
        locData.getRC().setLongitude(getPreferences(Context.MODE_PRIVATE).getFloat(RC_LON, 15));
        locData.getPin().setLatitude(getPreferences(Context.MODE_PRIVATE).getFloat(PIN_LAT, 45.001f));
        locData.getPin().setLongitude(getPreferences(Context.MODE_PRIVATE).getFloat(PIN_LON, 15));

        locData.getCurrentLocation().setLatitude(getPreferences(Context.MODE_PRIVATE).getFloat(CURR_LAT, 45));
        locData.getCurrentLocation().setLongitude(getPreferences(Context.MODE_PRIVATE).getFloat(CURR_LON, 15.001f));

        ttsTTK = prefs.getBoolean("TextToSpeechTTK", false);
        ttsDistance = prefs.getBoolean("TextToSpeechDistance", false);
        ttsTime = prefs.getBoolean("TextToSpeechTime", true);
        ttsSpeed = prefs.getBoolean("TextToSpeechSpeed", false);
        fakeMode = prefs.getBoolean("FakeMode", false);
        landscapeMode = prefs.getBoolean("LandscapeMode", false);

        timer.setRepeatTimer(prefs.getBoolean("RepeatCountdown", false));
        timer.setRoundSecondsHigher(prefs.getBoolean("AddSecond", true));
        GPXKMLlogging = prefs.getBoolean("GPXKML", false);

        rcMode = prefs.getBoolean("RCMode", false);
        autoLock = prefs.getBoolean("AutoLockButtons", false);
        timer.setGPSSync(prefs.getBoolean("GPSSync", false));
        everyFifteen = prefs.getBoolean("EveryFifteen", false);
        showDistance = prefs.getBoolean("ShowDistance", false);
        textSizeMultiplier = Float.parseFloat(prefs.getString("TextSizeListPref", "100"));

        syncRounds = prefs.getBoolean(getString(R.string.sync_rounds), true);

        helpShown = prefs.getBoolean(getString(R.string.helpshownpref), false);
        // A manual line overrides the saved ends with typed coordinates. Text that does not parse
        // keeps the fallback, 45 and 16, for that value; for example, a pin longitude of "abc"
        // gives 16.
        if (prefs.getBoolean(getString(R.string.manualline), false)) // if manual line is present
        {
            double latitude = 45;
            double longitude = 16;
            String latitudeT = prefs.getString(getString(R.string.manuallatRC), "45");
            try {
                latitude = Double.parseDouble(latitudeT);
            } catch (NumberFormatException ignored) {
            }
            String longitudeT = prefs.getString(getString(R.string.manuallonRC), "16");
            try {
                longitude = Double.parseDouble(longitudeT);
            } catch (NumberFormatException ignored) {
            }
            locData.getRC().setLatitude(latitude);
            locData.getRC().setLongitude(longitude);
            // Fallbacks are reset before the pin is parsed, so an RC value cannot carry over into
            // a pin value that fails to parse.
            latitude = 45;
            longitude = 16;
            latitudeT = prefs.getString(getString(R.string.manuallatpin), "45");
            try {
                latitude = Double.parseDouble(latitudeT);
            } catch (NumberFormatException ignored) {
            }
            longitudeT = prefs.getString(getString(R.string.manuallonpin), "16.001");
            try {
                longitude = Double.parseDouble(longitudeT);
            } catch (NumberFormatException ignored) {
            }
            locData.getPin().setLatitude(latitude);
            locData.getPin().setLongitude(longitude);

            if (showDistance) {
                showStartLineToast();
            }
        }


        if (landscapeMode) this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (showDistance) changeGPSfieldsVisibility(View.VISIBLE);
        if (!showDistance) changeGPSfieldsVisibility(View.GONE);

        // Requests every GPS fix, with minimum time GPSdelayLastMinute (0) and distance 0. Without
        // permission it only asks for it; updates start on a later resume.
        if (showDistance) {
            GPSmgr = (LocationManager) getSystemService(LOCATION_SERVICE);
            if (GPSmgr == null) {
                Log.d(TAG, "GPS mgr==null");
                timer.setGPSSync(false);
                showDistance = false;
            }
            if (GPSmgr != null) {
                Log.d(TAG, "GPS mgr is OK");
                Log.d(TAG, "SDK>23");
                if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    GPSmgr.requestLocationUpdates("gps", GPSdelayLastMinute, 0.0f, this);
                else isLocationPermissionGranted();
            }
        } else {
            // With distance display off, deliveries stop but GPSmgr is kept, so the next resume
            // can register again.
            if (GPSmgr != null) {
                GPSmgr.removeUpdates(YachtTimer.this);
                Log.d(TAG, "Removing GPS");
            }
        }


        // The help screen opens once; the flag is saved before starting it, so returning from help
        // does not show it again.
        if (!helpShown) {
            helpShown = true;
            prefs.edit().putBoolean(getString(R.string.helpshownpref), helpShown).apply();
            Intent i = new Intent(this, HelpViewActivity.class);
            startActivity(i);
        }

        // A forced pass redraws the time and applies the new orientation and size choices.
        updateTimer(true);

        super.onResume();
    }

    /**
     * saving the instance data
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the timer fields and lock state for recreation, and stops any speech in progress.
        outState.putLong(START_TIME, timer.getStartedTime());
        outState.putLong(STOPPED_TIME, timer.getStoppedTime());
        outState.putLong(COUNTDOWN_LENGTH, timer.getCountdownLength());
        outState.putBoolean(IS_TIMER_STARTED, timer.isTimerStarted());
        outState.putBoolean(IS_LOCKED, locked);
        mTts.stop();
        super.onSaveInstanceState(outState);
    }

    /**
     * restoring the instance data
     */
    @Override
    public void onRestoreInstanceState(Bundle state) {
        // Each value is restored only if its key exists, so a partial bundle leaves the other
        // timer fields as they are.
        if (state != null) {
            if (state.containsKey(START_TIME))
                timer.setStartedTime(state.getLong(START_TIME, 0));
            if (state.containsKey(STOPPED_TIME))
                timer.setStoppedTime(state.getLong(STOPPED_TIME, 0));
            if (state.containsKey(COUNTDOWN_LENGTH))
                timer.setCountdownLength(state.getLong(COUNTDOWN_LENGTH, 0));
            if (state.containsKey(IS_TIMER_STARTED))
                timer.setTimerStarted(state.getBoolean(IS_TIMER_STARTED, true));
            if (state.containsKey(IS_LOCKED))
                locked = state.getBoolean(IS_LOCKED, true);
        }

        // update UI regardless of whether there was a saved state
        if (timer.isTimerStarted()) {
            mHandler.removeCallbacks(mUpdateTimeTask);
            mHandler.postDelayed(mUpdateTimeTask, MHANDLER_REFRESH_MS);
            mStartButton.setText(getString(R.string.stop));
            if (!syncRounds) {
                mSyncButton.setText(getString(R.string.sync_minus));
                mProgButton.setText(getString(R.string.sync_plus));
            } else {
                mSyncButton.setText(getString(R.string.sync));
                mProgButton.setText(getString(R.string.sync));
            }
            mClearButton.setEnabled(false);
        }
        if (!timer.isTimerStarted()) {
            mClearButton.setEnabled(true);
            mSyncButton.setText(getString(R.string.sec_plus));
            mProgButton.setText(getString(R.string.min_plus));
            mStartButton.setText(R.string.start);
        }
        // A restored lock hides the buttons again, as lockUnlock would.
        if (locked) setAllButtonsVisibility(View.GONE);

    }

    /**
     * Created with the activity on the main thread, so its runnables run on the UI thread and may
     * touch views.
     */
    private Handler mHandler = new Handler();
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            final long start = SystemClock.uptimeMillis();
            updateTimer(false);
            // The next run is scheduled from this run's start time in the same uptime clock
            // postAtTime uses, so updateTimer's own cost does not stretch the 10 ms period.
            mHandler.postAtTime(this, start + MHANDLER_REFRESH_MS);
        }
    };


    /**
     * Updates the timer TextView, reports the timer, play TTS every 5 sec
     * and sec
     *
     * @param force -- if force time update (when irresponsive, when restoring)
     */
    public void updateTimer(boolean force) {

        // The status line shows the repeat count (1-based), a GPS-sync marker and the current
        // wall-clock second, and it is refreshed on every pass.
        String statusText = "";
        if (timer.isRepeatTimer()) {
            statusText += ("|Repeat:" + (timer.getCountdownRepeatedTimes() + 1) + "|");
        } else {
            statusText += ("|Repeat:Off|");
        }

        if (timer.isGPSSync()) {
            statusText += ("|GPS Sync|");
        }

        statusText += LocalTime.now().getSecond();

        statusTextView.setText(statusText);

        // On the first pass after the countdown passes zero, with at least two fixes, the current
        // distance is latched as the start distance and its index as the start point. Zero or less
        // sets isOCS. Until then each pass sets countdown off.
        if (timer.getMilliSeconds() < 0 && !startDistFound) {
            timer.setCountdown(false);
            // if there are already 2 points when we start timer (gps is already on)
            if (locData.getLocationList().size() >= 2) {
                startDistance = LocationData.calculateDistance(locData.getCurrentLocation());
                startDistFound = true;
                Log.d(TAG, ("startdistance" + startDistance));
                if (startDistance > 0) isOCS = false;
                else isOCS = true;
                pointOfStart = locData.getLocationList().size() - 1;

                // The start line of the text log is written only when the timer is running.
                if(timer.isTimerStarted())
                writeTxt();
            }
        }
        // Read before timer.update() so the size checks below compare against the size actually on
        // screen.
        float currTextSize = timerTextView.getTextSize();
        timer.update();
        // Most passes end here. The display is redrawn only when a second or minute ticked, or
        // when forced while the start distance is not on screen; a forced call during the distance
        // window still waits for a tick.
        if (!timer.isSecUpdateNeeded() && !timer.isMinUpdateNeeded() && !(force && !distanceBeingShown))
            return;

        calculateTextSizes();


        // change the text size:


        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (timer.getShowMinutes() < 10) {
                if (currTextSize != timerTextSizeNormal) timerTextView.setTextSize(timerTextSizeNormal);
            }
            if (timer.getShowMinutes() >= 10) {
                if (currTextSize != timerTextViewSizeOverTen) {
                    timerTextView.setTextSize(timerTextViewSizeOverTen);
                }
            }
            if (timer.getShowMinutes() >= 100) {
                if (currTextSize != timerTextViewSizeOverHundred) {
                    timerTextView.setTextSize(timerTextViewSizeOverHundred);
                }
            }
        }
        // In landscape with buttons locked and no GPS fields, under ten minutes uses the big size;
        // otherwise one and two minute digits share the over-ten size.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // change text size changes line feed etc
            timerTextView.setSingleLine(true);
            calculateTextSizes();
            if (locked && !showDistance) {
                if (timer.getShowMinutes() < 10) {
                    if (currTextSize != timerTextSizeNormal) timerTextView.setTextSize(timerTextViewSizeBig);
                }
                if (timer.getShowMinutes() >= 10) {
                    if (currTextSize != timerTextViewSizeOverTen) {
                        timerTextView.setTextSize(timerTextViewSizeOverTen);
                    }
                }
                if (timer.getShowMinutes() >= 100) {
                    if (currTextSize != timerTextViewSizeOverHundred) {
                        timerTextView.setTextSize(timerTextViewSizeOverHundred);
                    }
                }
            } else {
                if (timer.getShowMinutes() < 10)
                    timerTextView.setTextSize(timerTextViewSizeOverTen);
                if (timer.getShowMinutes() >= 10)
                    timerTextView.setTextSize(timerTextViewSizeOverTen);
                if (timer.getShowMinutes() >= 100)
                    timerTextView.setTextSize(timerTextViewSizeOverHundred);
            }
        }

        // Portrait without GPS fields splits minutes and seconds over two lines at the larger
        // portrait size, falling back to the normal size at 100 minutes or more.
        if (!distanceBeingShown) {
            if (!showDistance && orientation == Configuration.ORIENTATION_PORTRAIT) {
                timerTextView.setSingleLine(false);
                timerTextView.setLines(2);
                timerTextView.setText(timer.getTimeString("\n"));
                if (timer.getShowMinutes() >= 100) {
                    timerTextView.setTextSize(timerTextSizeNormal);
                } else {
                    timerTextView.setTextSize(timerTextViewSizeBigPortrait);
                }
            } else {
                timerTextView.setText(timer.getTimeString(":"));
            }
        }

        // Speech runs only up to one second past the start and only on passes that got past the
        // early return, so each spoken second is said once per tick.
        if (timer.getMilliSeconds() >= -1 * 1000L) {
            if (ttsTime && tts) {
                if (timer.isTimerStarted()) {
                    if (timer.getShowMinutes() == 0 && timer.getShowSeconds() == 0) {

                        sayString(getString(R.string.say_start));

                    }


                    // In the last minute, multiples of five are spoken. In rcMode, 5 is skipped
                    // here because the last branch then says each of 5, 4, 3, 2 and 1; above a
                    // minute, the half minute is said as minutes then 30.
                    if (timer.getShowMinutes() == 0 && timer.getShowSeconds() > 0 && timer.getShowSeconds() % 5 == 0
                            && (!rcMode || timer.getShowSeconds() != 5)) {
                        sayString(Integer.toString(timer.getShowSeconds()));
                    } else if (timer.getShowMinutes() > 0 && timer.getShowSeconds() == 30) {
                        sayString(Integer.toString(timer.getShowMinutes()) + " " + Integer.toString(timer.getShowSeconds()));
                    } else {
                        if (rcMode && timer.getShowSeconds() <= 5 && timer.getShowSeconds() > 0) {
                            sayString(Integer.toString(timer.getShowSeconds()));
                        }
                    }
                    if (timer.getShowMinutes() > 0 && timer.getShowSeconds() == 0) {
                        sayString(Integer.toString(timer.getShowMinutes()));
                    }
                }
            }
        }
    }

    /**
     * Called when the location has changed.
     * <p>
     * <p> There are no restrictions on the use of the supplied Location object.
     *
     * @param location The new location, as a Location object.
     */
    @Override
    public void onLocationChanged(Location location) {
        long currentTime = location.getTime();
        // The first fix sets the offset between GPS time and the device clock, modulo one minute.
        // For example, GPS 61,500 ms ahead gives 1,500; a device clock ahead gives a negative
        // offset because Java keeps the sign.
        if (!GPSTimeSynced) {
            GPSTimeSynced = true;
            timer.setGPSSyncTime((currentTime - System.currentTimeMillis()) % 60000);
        }
        Time time = new Time();
        time.set(currentTime);
        timeTextView.setText(Timer.getGPXTime(time, Timer.POINT_NAME));

        double speedFromPoints = 0, bearingFromPoints = 0;
        Bundle extras = new Bundle();
        // Fake coordinates are applied before the copy below, so the stored track holds the fake
        // positions too.
        if (fakeMode) {
            location.setLatitude(locData.getFakeLocation(timer).getLatitude());
            location.setLongitude(locData.getFakeLocation(timer).getLongitude());
        }
        // A copy is stored, so the live object can be changed later without rewriting history.
        locData.getLocationList().add(new Location(location));
        lastPoint = locData.getLocationList().size() - 1;
        String accuracyString = String.format("Acc: %sm", Integer.toString((int) location.getAccuracy()));
        accuracyTextView.setText(accuracyString);
        // add speed and bearing to locationList.get(lastPoint)
        if (oldCurrLocation.getTime() - locData.getCurrentLocation().getTime() != 0 && locData.getLocationList().size() > 1) {

            speedFromPoints = LocationData.getPointToPointSpeed(locData.getLocationList().get(lastPoint), locData.getLocationList().get(locData.getLocationList().size() - 2));
            // The bearing from the previous point to the new one, in degrees.
            bearingFromPoints = locData.getLocationList().get(locData.getLocationList().size() - 2).bearingTo(locData.getLocationList().get(lastPoint));
        }
        speedTextView.setText(getKtsStringFromMs(location.getSpeed()));
        if (location.getSpeed() == 0) speedTextView.setText(getKtsStringFromMs(speedFromPoints));
        // do if point speed ==0 then put calculated speed in place if Point speed 0
        if (locData.getLocationList().get(lastPoint).getSpeed() == 0)
            locData.getLocationList().get(lastPoint).setSpeed((float) speedFromPoints);
        if (!locData.getLocationList().get(lastPoint).hasBearing())
            locData.getLocationList().get(lastPoint).setBearing((float) bearingFromPoints);

        // Each stored point carries its milliseconds to start, with Long.MAX_VALUE when the timer
        // is not running.
        if (timer.isTimerStarted()) extras.putLong("millistostart", timer.getMilliSeconds());
        else extras.putLong("millistostart", Long.MAX_VALUE);
        locData.getLocationList().get(lastPoint).setExtras(extras);


        if (locData.getLocationList().size() > MAX_POINTS_SAVED) locData.getLocationList().remove(0);
        // The current location is updated only after the stored point is complete; the distance
        // code below relies on it holding this fix.
        locData.getCurrentLocation().set(location);
        // If distance display was turned off, this fix still counts but no more are requested.
        if (!showDistance) {
            GPSmgr.removeUpdates(YachtTimer.this);
            Log.d(TAG, "GPS mgr removed in Location");
        }
        if (showDistance) {
            // update how close to start line we are
            double oldDistance = LocationData.calculateDistance(oldCurrLocation);
            double currDistance = LocationData.calculateDistance(locData.getCurrentLocation());
            // Background bands apply while counting down or stopped. At or behind the line is red,
            // up to one boat length is yellow, up to three lengths is green, and beyond is cyan.
            // Example: boatLength 10 and 25 m away gives green.
            if (timer.getMilliSeconds() > 0 || !timer.isTimerStarted()) {
                // Countdown mode is set again while counting down or stopped; updateTimer clears
                // it after zero, which opens the start-distance window below.
                timer.setCountdown(true);
                isOCS = false;
                if (currDistance <= 0 && background != R.color.red) setBackground(R.color.red);
                if (currDistance <= boatLength && currDistance > 0 && background != R.color.yellow)
                    setBackground(R.color.yellow);
                if (currDistance > boatLength && currDistance <= boatLength * 3 && background != R.color.green)
                    setBackground(R.color.green);
                if (currDistance > boatLength * 3 && background != R.color.cyan)
                    setBackground(R.color.cyan);
            }
            // Within 10 s either side of the start, after countdown mode was ended at the start,
            // the timer text shows the start distance. distanceBeingShown keeps updateTimer from
            // overwriting it.
            if (timer.getMilliSeconds() > -10000L && !timer.isCountdown() && timer.getMilliSeconds() < 10000L) {
                String startDist = getRoundedString(Math.abs(startDistance), 3, 1000);
                distanceBeingShown = true;
                if (timer.isTimerStarted())
                    timerTextView.setText(startDist);
            } else {
                distanceBeingShown = false;
            }
            if (isOCS && background != R.color.red) setBackground(R.color.red);

            // Time to line is distance divided by closing rate in metres per millisecond. For
            // example, 60 then 50 m, 10 s apart, gives 50 / 0.001 = 50000 ms, shown as 0:50;
            // moving away gives a negative time, shown as "-".
            long timetoLine = Long.MAX_VALUE;
            if (locData.getCurrentLocation().getTime() != oldCurrLocation.getTime()) {
                timetoLine = (long) (currDistance / ((oldDistance - currDistance) / (locData.getCurrentLocation().getTime() - oldCurrLocation.getTime())));
            }
            int minutesToLine = (int) Timer.getMin(timetoLine);

            if (minutesToLine > 9) {
                timeToLineTextView.setText(R.string.more_than_10);
            } else {
                if (timetoLine < 0) {
                    timeToLineTextView.setText("-");
                } else {
                    timeToLineTextView.setText(Timer.getMinSecString(timetoLine, true, ":"));
                }
            }
            // Distances under 1000 keep up to four characters. Example: 123.456 truncates to
            // "123." and then "123". Up to a million are shown in thousands with a "k"; beyond
            // that a fixed text is used.
            if (Math.abs(currDistance) < 1000) {
                String distance = getRoundedString(Math.abs(currDistance), 4, 1000);
                distTextView.setText(distance);
            } else {
                if (Math.abs(currDistance) < 1000000) {
                    String distance = getRoundedString(Math.abs(currDistance) / 1000, 3, 1000);
                    distTextView.setText(String.format("%sk", distance));

                } else {
                    distTextView.setText(getString(R.string.more_than_10));
                }

            }
            // Speed and distance announcements share oldGpsTime and a two-second gap; speed is
            // checked first and resets it, so distance is spoken only when speed speech is off.
            if (tts && ttsSpeed && ((currentTime - oldGpsTime) > 2000)) {
                String speedToSay = "";
                try {
                    // Metres per second times 3600 / 1852 gives knots, rounded to 0.1; for
                    // example, 5 m/s gives 9.7.
                    double speedS = Math.round(locData.getLocationList().get(lastPoint).getSpeed() * 3600 / 1852 * 10f) / 10.0;
                    speedToSay = Double.toString(speedS);
                } catch (NumberFormatException ne) {
                }
                sayString(speedToSay);
                oldGpsTime = currentTime;
            }
            if (tts && ttsDistance && ((currentTime - oldGpsTime) > 2000)) {
                long distance = 0;
                try {
                    // Parsing the displayed text means a "k" or ">" value fails and nothing is
                    // spoken for that fix.
                    String dist = distTextView.getText().toString();
                    double distDouble = Double.parseDouble(dist);
                    distance = Math.round(distDouble);
                    sayString(Long.toString(distance));
                } catch (NumberFormatException e) {
                }
                oldGpsTime = currentTime;
            }

            // Time to kill is time to start minus time to line; 90 s to start and 50 s to line
            // gives 40 s. It is shown only within a minute either way and when the boat is
            // closing, red when spare and black with "-" when late.
            long tTK = (timer.getMilliSeconds() - timetoLine);
            if (tTK > -60000L && tTK < 60000L && timetoLine > 0) {
                timeToKillTextView.setTextColor(Color.RED);
                String ttk = "";
                if (tTK < 0) {
                    timeToKillTextView.setTextColor(Color.BLACK);
                    ttk = "-";
                }
                int minutesTTK = (int) Timer.getMin(Math.abs(tTK));
                String text;
                if (minutesTTK > 9) {
                    timeToKillTextView.setText(">10");
                } else {
                    if (timetoLine < 0) {
                        timeToKillTextView.setText("-");
                    } else {
                        text = Timer.getMinSecString(Math.abs(tTK), true, ":");
                        timeToKillTextView.setText(String.format("%s%s", ttk, text));
                    }
                }
                // Time to kill is announced at most every five seconds, measured on the same clock
                // as the other announcements.
                if (tts && ttsTTK && ((currentTime - oldGpsTime) > 5000)) {
                    sayString(Timer.getMinSecString(Math.abs(tTK), true, " "));
                    oldGpsTime = currentTime;
                }
            } else {
                timeToKillTextView.setText("---");
            }

            // Walks back from the newest fix while it is younger than SPEED_TIME seconds. With
            // one-second fixes and SPEED_TIME 3, oldCurrLocation ends on the point three seconds
            // old, giving the next fix its closing-rate baseline.
            int k = locData.getLocationList().size() - 1;
            long locationTime = locData.getLocationList().get(k).getTime();
            while (currentTime - locationTime < SPEED_TIME * 1000 && k != 0) {
                locationTime = locData.getLocationList().get(k).getTime();
                oldCurrLocation.set(locData.getLocationList().get(k));
                k = k - 1;
            }
        }
        // A pending RC or pin capture takes this fix as that end and shows the new line when
        // distance display is on.
        if (updateRC) {
            locData.getRC().set(location);
            updateRC = false;
            extras.putDouble("RCLat", locData.getRC().getLatitude());
            extras.putDouble("RCLon", locData.getRC().getLongitude());
            extras.putDouble("PinLat", locData.getPin().getLatitude());
            extras.putDouble("PinLon", locData.getPin().getLongitude());
            if (showDistance) showStartLineToast();
        }
        if (updatePin) {
            locData.getPin().set(location);
            updatePin = false;
            extras.putDouble("RCLat", locData.getRC().getLatitude());
            extras.putDouble("RCLon", locData.getRC().getLongitude());
            extras.putDouble("PinLat", locData.getPin().getLatitude());
            extras.putDouble("PinLon", locData.getPin().getLongitude());
            if (showDistance) showStartLineToast();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {
        // Only the flag changes; the GPS fields stay hidden or shown until the next onResume
        // applies visibility.
        showDistance = true;
    }

    @Override
    public void onProviderDisabled(String provider) {
        accuracyTextView.setText("GPS OFF");
        showDistance = false;
    }

    @Override
    protected void onPause() {
        // Saves the clock offset and all three positions so onResume can restore them after the
        // activity is recreated.
        getPreferences(Context.MODE_PRIVATE).edit().putLong(GPS_SYNC_OFFSET, timer.getGPSSyncTime()).apply();
        getPreferences(Context.MODE_PRIVATE).edit().putFloat(RC_LAT, (float) locData.getRC().getLatitude()).apply();
        getPreferences(Context.MODE_PRIVATE).edit().putFloat(RC_LON, (float) locData.getRC().getLongitude()).apply();
        getPreferences(Context.MODE_PRIVATE).edit().putFloat(PIN_LAT, (float) locData.getPin().getLatitude()).apply();
        getPreferences(Context.MODE_PRIVATE).edit().putFloat(PIN_LON, (float) locData.getPin().getLongitude()).apply();
        getPreferences(Context.MODE_PRIVATE).edit().putFloat(CURR_LAT, (float) locData.getCurrentLocation().getLatitude()).apply();
        getPreferences(Context.MODE_PRIVATE).edit().putFloat(CURR_LON, (float) locData.getCurrentLocation().getLongitude()).apply();
        // With keepGPSrunning, updates are registered again at the paused interval. Registering
        // the same listener replaces its earlier request, so fixes keep arriving in the
        // background.
        if (GPSmgr != null) {
            if (!keepGPSrunning) GPSmgr.removeUpdates(YachtTimer.this);
            else {
                if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    GPSmgr.requestLocationUpdates("gps", GPSdelayPaused, 0.0f, this);
                else isLocationPermissionGranted();
            }
        }
        super.onPause();
    }

    /**
     * Records the resource id so the distance bands can skip recolouring when the band is
     * unchanged.
     */
    void setBackground(int colour) {
        layout.setBackgroundColor(getResources().getColor(colour));
        background = colour;
    }

    void showStartLineToast() {
        // bearingTo returns -180 to 180; adding 360 and taking the remainder maps it to 0–360, so
        // -90 becomes 270.
        double bearing = (locData.getRC().bearingTo(locData.getPin()) + 360) % 360;
        double distance = locData.getRC().distanceTo(locData.getPin());
        String toastString;
        String distanceString;

        // Lines over a kilometre are shown in kilometres with up to five characters, and shorter
        // ones in whole metres.
        if (distance > 1000) {
            distanceString = String.format("%sk", getRoundedString(Math.abs(distance / 1000), 5, 20000));
            toastString = "Line Length: " + distanceString;
        } else {
            distanceString = Long.toString(Math.round(distance));
            toastString = "Line Length: " + distanceString;
        }
        toastString = toastString + "\nLine Bearing: " + Long.toString(Math.round(bearing));
        toastString = toastString + "\nRC Lon: " + locData.getRC().getLongitude();
        toastString = toastString + "\nRC Lat: " + locData.getRC().getLatitude();
        toastString = toastString + "\nPin Lon: " + locData.getPin().getLongitude();
        toastString = toastString + "\nPin Lat: " + locData.getPin().getLatitude();
        Toast.makeText(YachtTimer.this, toastString, Toast.LENGTH_LONG).show();
    }

    /**
     * Appends a line with the start time and start distance rounded to 0.1. It needs logging on,
     * storage permission and at least one fix, and pointOfStart must already be set, which
     * updateTimer does just before calling it.
     */
    void writeTxt() {
        if (!GPXKMLlogging) {
            return;
        }
        if (!isStoragePermissionGranted()) {
            return;
        }
        if (locData.getLocationList().size() == 0) {
            return;
        }

        String resultString = "\n";
        if (locData.getLocationList().size() > 0) {
            Time timeOfStart = new Time();
            timeOfStart.set(locData.getLocationList().get(pointOfStart).getTime());
            String startTimeString = Timer.getGPXTime(timeOfStart, FILE_NAME);

            resultString = "\n" + startTimeString + "\t" + Double.toString(Math.round(startDistance * 10f) / 10.0);
        }
        try {
            String folderPath = Environment.getExternalStorageDirectory().toString() + getResources().getString(R.string.folder_name);
            File dir = new File(folderPath);
            // mkdirs makes any missing folders; the FileWriter opens in append mode, so each start
            // adds a line.
            dir.mkdirs();
            FileWriter out = new FileWriter(folderPath + getString(R.string.txt_file_name), true);

            out.write(resultString);
            out.close();
        } catch (IOException e) {
            Toast.makeText(YachtTimer.this, "IO Exception, not saving file", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides every GPS field together with the RC and pin buttons.
     */
    void changeGPSfieldsVisibility(int visibility) {
        distTextView.setVisibility(visibility);
        timeToLineTextView.setVisibility(visibility);
        speedTextView.setVisibility(visibility);
        timeToKillTextView.setVisibility(visibility);
        accuracyTextView.setVisibility(visibility);
        timeTextView.setVisibility(visibility);
        spdTitleText.setVisibility(visibility);
        ttkTitleText.setVisibility(visibility);
        ttlTitleText.setVisibility(visibility);
        dstTitleText.setVisibility(visibility);
        mPinButton.setVisibility(visibility);
        mRCButton.setVisibility(visibility);
    }

    /**
     * Leaves the lock button alone so the user can always unlock. RC and pin buttons change only
     * while distance display is on.
     */
    void setAllButtonsVisibility(int visibility) {
        mStartButton.setVisibility(visibility);
        mSyncButton.setVisibility(visibility);
        mProgButton.setVisibility(visibility);
        mClearButton.setVisibility(visibility);
        mSettingsButton.setVisibility(visibility);
        if (showDistance) {
            mPinButton.setVisibility(visibility);
            mRCButton.setVisibility(visibility);
        }

    }

    void setButtons() {
        mStartButton = findViewById(R.id.start_button);
        mSyncButton = findViewById(R.id.sync_button);
        mProgButton = findViewById(R.id.prog_button);
        mClearButton = findViewById(R.id.clear_button);

        mSettingsButton = findViewById(R.id.settings_button);

        mRCButton = findViewById(R.id.RC_button);
        mPinButton = findViewById(R.id.pin_button);
        mLockButton = findViewById(R.id.lock_button);

        // Every button shares onTouch, which dispatches by view id.
        mStartButton.setOnTouchListener(this);
        mSyncButton.setOnTouchListener(this);
        mProgButton.setOnTouchListener(this);
        mClearButton.setOnTouchListener(this);
        mSettingsButton.setOnTouchListener(this);
        mRCButton.setOnTouchListener(this);
        mPinButton.setOnTouchListener(this);
        mLockButton.setOnTouchListener(this);
    }

    void setTextFields() {

        distTextView = findViewById(R.id.distance_text);
        timeToLineTextView = findViewById(R.id.timetoline_text);
        timerTextView = findViewById(R.id.timer_text);
        speedTextView = findViewById(R.id.speed_text);
        timeToKillTextView = findViewById(R.id.ttk_text);
        accuracyTextView = findViewById(R.id.accuracy_text);

        statusTextView = findViewById(R.id.status_text);

        spdTitleText = findViewById(R.id.spdTitle);
        ttkTitleText = findViewById(R.id.ttkTitle);
        ttlTitleText = findViewById(R.id.ttlTitle);
        dstTitleText = findViewById(R.id.dstTitle);
        timeTextView = findViewById(R.id.time_text);

    }

    String getKtsStringFromMs(double speed) {

        // Converts m/s to knots by 3600 / 1852, about 1.944. For example, 5 m/s gives 9.7192...,
        // shown as "9.71".
        return getRoundedString(speed * 3600 / 1852, 4, 10000);

    }

    /**
     * Truncates rather than rounds, keeping at most maxLength characters and never ending on the
     * decimal point. For example, 12.3 with length 3 gives "12." and then "12". Values at or above
     * maxValue give ">".
     */
    String getRoundedString(double value, int maxLength, double maxValue) {
        if (value < maxValue) {
            String dist = Double.toString(value);
            if (dist.length() > maxLength) {
                dist = dist.substring(0, maxLength);
                // dont end at decimal point
                if (dist.charAt(dist.length() - 1) == '.') dist = dist.substring(0, (maxLength - 1));
            }
            return dist;
        } else return ">";
    }

    @Override
    public void onConfigurationChanged(Configuration config) {

        super.onConfigurationChanged(config);
        // Recomputes sizes for the new configuration, which also refreshes the cached orientation.
        calculateTextSizes();


    }

    public void calculateTextSizes() {
        int width = timerTextView.getWidth();

        orientation = getResources().getConfiguration().orientation;
        // Button text scales with button height over the "00:00" sample height, divided by density
        // because setTextSize takes scaled pixels. The int cast truncates toward zero.
        buttonTextSize = (int) (mStartButton.getHeight() * 16 / (rect4.height() * pixelDensity));
        Log.d(TAG, "ButtonTextSize:" + buttonTextSize);

        mStartButton.setTextSize(buttonTextSize);
        mProgButton.setTextSize(buttonTextSize);
        mSyncButton.setTextSize(buttonTextSize);
        mClearButton.setTextSize(buttonTextSize);
        float lineButtonTextSize = (int) (mPinButton.getHeight() * 10 / (rect4.height() * pixelDensity));
        mPinButton.setTextSize(lineButtonTextSize);
        mRCButton.setTextSize(lineButtonTextSize);

        fieldsTextSize = (int) (distTextView.getHeight() * FIELDS_TEXT_MULTIPLIER / (rect4.height() * pixelDensity));
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            fieldsTextSize = (int) (distTextView.getHeight() * (FIELDS_TEXT_MULTIPLIER / 2) / (rect4.height() * pixelDensity));
        distTextView.setTextSize(fieldsTextSize);
        timeToKillTextView.setTextSize(fieldsTextSize);
        timeToLineTextView.setTextSize(fieldsTextSize);
        speedTextView.setTextSize(fieldsTextSize);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Size is the multiplier times width over sample width. With width 1080 px, a sample
            // 100 px wide, density 3 and multiplier 100, this gives 30 × 1080 / 300 = 108.
            timerTextSizeNormal = (int) (textSizeMultiplier / 100 * TIMER_TEXT_MULTIPLIER * width / (rect3.width() * pixelDensity));
            timerTextViewSizeOverTen = (int) (textSizeMultiplier / 100 * TIMER_TEXT_MULTIPLIER * width / (rect4.width() * pixelDensity));
            timerTextViewSizeOverHundred = (int) (textSizeMultiplier / 100 * TIMER_TEXT_MULTIPLIER * width / (rect5.width() * pixelDensity));

            timerTextViewSizeBig = (int) (textSizeMultiplier / 100 * 17.0 * width / (rect2.width() * pixelDensity));
            timerTextViewSizeBigPortrait = (int) (textSizeMultiplier / 100 * 1.2 * TIMER_TEXT_MULTIPLIER * width / (rect3.width() * pixelDensity));
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The same ratio as portrait, written as width over the sample width divided by the
            // multiplier; the big-portrait size is not changed here.
            timerTextSizeNormal = (int) (textSizeMultiplier / 100 * width / (rect3.width() * pixelDensity / TIMER_TEXT_MULTIPLIER));
            timerTextViewSizeOverTen = (int) (textSizeMultiplier / 100 * width / (rect4.width() * pixelDensity / TIMER_TEXT_MULTIPLIER));
            timerTextViewSizeOverHundred = (int) (textSizeMultiplier / 100 * width / (rect5.width() * pixelDensity / TIMER_TEXT_MULTIPLIER));

            timerTextViewSizeBig = (int) (textSizeMultiplier / 100 * width / (rect3.width() * pixelDensity / TIMER_TEXT_MULTIPLIER));

        }
        Log.d(TAG, "Size3:" + timerTextSizeNormal);
        Log.d(TAG, "Size4:" + timerTextViewSizeOverTen);
        Log.d(TAG, "Size5:" + timerTextViewSizeOverHundred);
        Log.d(TAG, "Size2:" + timerTextViewSizeBig);


    }

    public boolean isStoragePermissionGranted() {
        // Returns true only if permission is already granted; otherwise it starts a request with
        // code 1 and returns false, so callers skip this write.
        if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return false;
        }
    }

    public boolean isLocationPermissionGranted() {
        // Shares request code 1 with the storage request, so the result callback cannot tell them
        // apart.
        if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The result triggers no action; the write or GPS registration happens only on a later
        // call that finds the permission granted.
        switch (requestCode) {
            case 1: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
            }
        }
    }

    /**
     * Toggles the lock: buttons are hidden or shown, the icon is swapped and a forced pass lets
     * updateTimer pick the landscape size that depends on locked.
     */
    private void lockUnlock() {
        if (!locked) {
            setAllButtonsVisibility(View.GONE);
            mLockButton.setImageDrawable(getResources().getDrawable(R.drawable.wrapped_unlock));
            locked = true;
            updateTimer(true); // update size of text

        } else {
            setAllButtonsVisibility(View.VISIBLE);
            mLockButton.setImageDrawable(getResources().getDrawable(R.drawable.wrapped_lock));
            locked = false;
            updateTimer(true); // update text size again

        }
    }
}
