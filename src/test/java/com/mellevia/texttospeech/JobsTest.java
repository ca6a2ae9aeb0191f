/*
 * Drives the timer screen and its settings, help and manual-line screens in Robolectric, checking
 * what the user sees, hears and finds on storage. Most tests set preferences, launch through
 * launch or launchWithGps, then press buttons by touch, advance the main looper's clock with idle
 * and feed GPS fixes through the shadow location manager, each followed by a simulated second.
 * Spoken words are read back from the last TextToSpeech instance, so speech checks rely on launch
 * having made the US voice available and reported a successful init.
 */
package com.mellevia.texttospeech;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rennevan.yachttimertrial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    ActivityController<YachtTimer> controller;
    YachtTimer a;

    /** Starts the timer screen past the first-run help with the given options on and speech ready. */
    YachtTimer launch(String... on) {
        // Marking the help as shown keeps the first-run help screen from opening over the timer;
        // commit writes before the activity is built and reads the preferences.
        SharedPreferences.Editor editor = prefs.edit().putBoolean(app.getString(R.string.helpshownpref), true);
        for (String key : on) editor.putBoolean(key, true);
        editor.commit();
        // Without this available voice the countdown stays silent, as the last test checks.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        controller = Robolectric.buildActivity(YachtTimer.class).setup();
        a = controller.get();
        // onInit is called by hand with SUCCESS so the activity treats speech as ready before the
        // first step.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return a;
    }

    void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    void press(int id, int times) {
        // Each press is a bare ACTION_DOWN event, not a click, so the buttons are expected to act
        // on touch-down; times repeats it, e.g. three presses of the seconds button add three
        // seconds.
        for (int i = 0; i < times; i++)
            a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    static void idle(long ms) {
        // Runs whatever is posted to the main looper within that much simulated time, which is how
        // the countdown ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString().replace('\n', ':');
    }

    /** A fix at the current clock, 5 m/s, 4 m accuracy; on the default line (longitude 15, 45 to 45.001 N)
     * a fix at longitude 15 - d / 78715 lies about d metres west of it, on the positive side. */
    static Location at(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(5);
        l.setAccuracy(4);
        // The fix carries the shadow clock's time, so each fix fed after an idle is later than the
        // one before.
        l.setTime(ShadowSystem.currentTimeMillis());
        return l;
    }

    /** Feeds the fix through the location manager, then lets a second pass. */
    void feed(Location l) {
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
        // The extra second gives the readouts a tick to react and spaces fixes one second apart.
        idle(1000);
    }

    YachtTimer launchWithGps(String... on) {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // ShowDistance is always switched on so the GPS readouts appear; storage is granted so
        // logs and tracks can be written.
        String[] keys = Arrays.copyOf(on, on.length + 1);
        keys[on.length] = "ShowDistance";
        return launch(keys);
    }

    void startCountdown(int seconds) {
        // Clearing first drops the default 5:00 to 0:00, so the seconds presses alone set the
        // countdown, e.g. 30 gives 0:30.
        press(R.id.clear_button, 1);
        press(R.id.sync_button, seconds);
        press(R.id.start_button, 1);
    }

    File folder() {
        return new File(Environment.getExternalStorageDirectory() + app.getString(R.string.folder_name));
    }

    List<String> spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    @Test
    public void startShowsDefaultCountdownAndHelpOnFirstRun() {
        // Built without launch, so the help flag is unset and the help screen opens.
        controller = Robolectric.buildActivity(YachtTimer.class).setup();
        a = controller.get();
        assertEquals("5:00", text(R.id.timer_text));
        assertEquals(HelpViewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // A pause and resume must not open the help a second time.
        controller.pause().resume();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void helpShowsBundledPageAndBackCloses() throws Exception {
        HelpViewActivity help = Robolectric.setupActivity(HelpViewActivity.class);
        assertEquals("file:///android_asset/yachtguide.html", shadowOf((WebView) help.findViewById(R.id.webview_help)).getLastLoadedUrl());
        assertTrue(new String(help.getAssets().open("yachtguide.html").readAllBytes()).contains("Min+"));
        help.findViewById(R.id.button_back).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void minAndSecAddUpAndClearReturnsToZero() {
        launch();
        // From 5:00, two minute presses and three second presses give 7:03.
        press(R.id.prog_button, 2);
        press(R.id.sync_button, 3);
        assertEquals("7:03", text(R.id.timer_text));
        press(R.id.clear_button, 1);
        assertEquals("0:00", text(R.id.timer_text));
    }

    @Test
    public void countdownFallsStopsResumesAndCountsUpPastZero() {
        launch();
        press(R.id.start_button, 1);
        // The extra half second keeps the check clear of a tick edge: 10.5 s after starting, 5:00
        // reads 4:50.
        idle(10500);
        assertEquals("4:50", text(R.id.timer_text));
        press(R.id.start_button, 1);
        assertEquals("Start", text(R.id.start_button));
        // While stopped the clock holds at 4:50; after starting again, 5 s more gives 4:45.
        idle(10000);
        assertEquals("4:50", text(R.id.timer_text));
        press(R.id.start_button, 1);
        idle(5000);
        assertEquals("4:45", text(R.id.timer_text));
        press(R.id.start_button, 1);
        // A 0:05 countdown watched for 8.5 s runs past zero and counts up, reading 0:03.
        startCountdown(5);
        idle(8500);
        assertEquals("0:03", text(R.id.timer_text));
        assertTrue(text(R.id.status_text).startsWith("|Repeat:Off|"));
    }

    @Test
    public void repeatCountdownStartsAgainAndCountsRepeats() {
        launch("RepeatCountdown");
        startCountdown(5);
        // 7.5 s on a 5 s countdown is 2.5 s into its second run, which reads 0:03 with Repeat:2 in
        // the status.
        idle(7500);
        assertEquals("0:03", text(R.id.timer_text));
        assertTrue(text(R.id.status_text).startsWith("|Repeat:2|"));
    }

    @Test
    public void syncRoundsToNearestMinuteWhileRunning() {
        launch();
        press(R.id.start_button, 1);
        // While running, the seconds button becomes Sync; with rounding on by default it snaps
        // 4:39.5 to 5:00, and 40.5 s later the minute button gives 4:00.
        assertEquals("Sync", text(R.id.sync_button));
        idle(20500);
        press(R.id.sync_button, 1);
        assertEquals("5:00", text(R.id.timer_text));
        idle(40500);
        press(R.id.prog_button, 1);
        assertEquals("4:00", text(R.id.timer_text));
    }

    @Test
    public void withoutSyncRoundingSyncMinusSnapsDownAndSyncPlusUp() {
        // With sync_rounds off the button reads Sync-: 4:49.5 snaps down to 4:00, and the minute
        // button then takes 3:49.5 up to 4:00.
        prefs.edit().putBoolean(app.getString(R.string.sync_rounds), false).commit();
        launch();
        press(R.id.start_button, 1);
        assertEquals("Sync-", text(R.id.sync_button));
        idle(10500);
        press(R.id.sync_button, 1);
        assertEquals("4:00", text(R.id.timer_text));
        idle(10500);
        press(R.id.prog_button, 1);
        assertEquals("4:00", text(R.id.timer_text));
    }

    @Test
    public void speechSaysMinutesHalfMinutesLastMinuteAndStart() {
        launch();
        press(R.id.clear_button, 1);
        press(R.id.prog_button, 1);
        // Clear, one minute and 31 seconds set 1:31; the 93 s idle covers the whole run plus the
        // start call.
        press(R.id.sync_button, 31);
        press(R.id.start_button, 1);
        idle(93000);
        // Expected: 1:30 as minutes and seconds, the whole minute, every 5 s of the last minute,
        // then start.
        assertEquals(List.of("1 30", "1", "55", "50", "45", "40", "35", "30", "25", "20", "15", "10", "5", "start"), spoken());
    }

    @Test
    public void rcModeCountsFiveToOne() {
        launch("RCMode");
        startCountdown(6);
        idle(8000);
        // With RCMode a 0:06 countdown speaks each of its last five seconds instead.
        assertEquals(List.of("5", "4", "3", "2", "1", "start"), spoken());
    }

    @Test
    public void lockHidesButtonsAndSwapsImageAndAutoLockLocksOnStart() {
        launch();
        ImageButton lock = a.findViewById(R.id.lock_button);
        press(R.id.lock_button, 1);
        assertEquals(View.GONE, a.findViewById(R.id.start_button).getVisibility());
        assertEquals(R.drawable.wrapped_unlock, shadowOf(lock.getDrawable()).getCreatedFromResId());
        press(R.id.lock_button, 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.clear_button).getVisibility());
        assertEquals(R.drawable.wrapped_lock, shadowOf(lock.getDrawable()).getCreatedFromResId());
        prefs.edit().putBoolean("AutoLockButtons", true).commit();
        // The changed preference takes effect on resume; with it on, pressing start also hides the
        // other buttons.
        controller.pause().resume();
        press(R.id.start_button, 1);
        assertEquals(View.GONE, a.findViewById(R.id.sync_button).getVisibility());
    }

    @Test
    public void settingsListOptionsWithDefaultsHideFakeModeAndApplyOnResume() {
        launch();
        press(R.id.settings_button, 1);
        // The settings screen is built from the intent the settings button started.
        Prefs settings = Robolectric.buildActivity(Prefs.class, shadowOf(a).getNextStartedActivity()).setup().get();
        for (String key : new String[]{"SpeedListPref", "BoatLenghtListPref", "TextToSpeechTTK", "TextToSpeechDistance",
                "TextToSpeechTime", "TextToSpeechSpeed", "LandscapeMode", "RepeatCountdown", "AddSecond", "GPXKML", "RCMode",
                "AutoLockButtons", "GPSSync", "ShowDistance", "TextSizeListPref", app.getString(R.string.sync_rounds),
                app.getString(R.string.manualline)})
            assertNotNull(key, settings.findPreference(key));
        // FakeMode stays out of the settings list, though the timer still obeys it, as the
        // fake-mode test shows.
        assertNull(settings.findPreference("FakeMode"));
        // Opening settings is expected to store defaults: speed list 3, boat length 10, text size
        // 100, AddSecond and TextToSpeechTime on, RepeatCountdown off, pin longitude 16.001.
        assertEquals("3 10 100 true true false 16.001", prefs.getString("SpeedListPref", "") + " " + prefs.getString("BoatLenghtListPref", "")
                + " " + prefs.getString("TextSizeListPref", "") + " " + prefs.getBoolean("AddSecond", false) + " " + prefs.getBoolean("TextToSpeechTime", false)
                + " " + prefs.getBoolean("RepeatCountdown", true) + " " + prefs.getString(app.getString(R.string.manuallonpin), ""));
        assertEquals("16", settings.findPreference(app.getString(R.string.manuallonRC)).getSummary());
        ((CheckBoxPreference) settings.findPreference("RepeatCountdown")).setChecked(true);
        controller.pause().resume();
        // Repeat:1 shows the box ticked in settings reached the timer on resume.
        assertTrue(text(R.id.status_text).startsWith("|Repeat:1|"));
    }

    @Test
    public void manualLineStoredAsTypedCancelKeepsAndTimerUsesIt() {
        launch();
        Prefs settings = Robolectric.setupActivity(Prefs.class);
        PreferenceScreen screen = settings.getPreferenceScreen();
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++)
            if (screen.getRootAdapter().getItem(i) == settings.findPreference("ManualLineEntry")) screen.onItemClick(null, null, i, 0);
        Intent open = shadowOf(settings).getNextStartedActivity();
        ManualActivity manual = Robolectric.buildActivity(ManualActivity.class, open).setup().get();
        int[] fields = {R.id.RClateditText, R.id.RCloneditText, R.id.PinlateditText, R.id.PinloneditText};
        String[] typed = {"43.5", "east", "43.501", "16.25"};
        for (int i = 0; i < 4; i++) ((EditText) manual.findViewById(fields[i])).setText(typed[i]);
        manual.findViewById(R.id.okButtonManual).performClick();
        assertTrue(manual.isFinishing());
        // OK stores each field as typed, even a longitude that is not a number.
        assertEquals("east", prefs.getString(app.getString(R.string.manuallonRC), ""));
        manual = Robolectric.buildActivity(ManualActivity.class, open).setup().get();
        ((EditText) manual.findViewById(R.id.PinloneditText)).setText("1");
        manual.findViewById(R.id.cancelButtonManual).performClick();
        assertEquals("16.25", prefs.getString(app.getString(R.string.manuallonpin), ""));
        prefs.edit().putBoolean(app.getString(R.string.manualline), true).putBoolean("ShowDistance", true).commit();
        controller.pause().resume();
        // With the manual line on, the toast is expected to read the unparsable RC longitude as
        // 16.0 and the rest as typed.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(
                "RC Lon: 16.0\nRC Lat: 43.5\nPin Lon: 16.25\nPin Lat: 43.501"));
    }

    @Test
    public void gpsReadoutsShowDistanceTimesSpeedAccuracyClockAndBands() {
        launchWithGps();
        startCountdown(30);
        List<Integer> bands = new ArrayList<>();
        for (int d = 100; d >= -5; d -= 5) {
            feed(at(45.0005, 15 - d / 78715.0));
            if (d == 50) {
                // At 50 m and 5 m/s the time to the line is 0:10; accuracy shows the fix's 4 m.
                assertEquals("50.0 0:10 9.71 0:10 Acc: 4m", text(R.id.distance_text) + " " + text(R.id.timetoline_text) + " "
                        + text(R.id.speed_text) + " " + text(R.id.ttk_text) + " " + text(R.id.accuracy_text));
                assertEquals(Color.RED, ((TextView) a.findViewById(R.id.ttk_text)).getCurrentTextColor());
                assertTrue(text(R.id.time_text).endsWith(":10"));
            }
            int colour = ((ColorDrawable) a.layout.getBackground()).getColor();
            if (!bands.contains(colour)) bands.add(colour);
        }
        // Approaching, the background passes through cyan, green, yellow and then red, in that
        // order.
        assertEquals(List.of(app.getColor(R.color.cyan), app.getColor(R.color.green), app.getColor(R.color.yellow), app.getColor(R.color.red)), bands);
        // Once past the line both time readouts show dashes.
        assertEquals("- ---", text(R.id.timetoline_text) + " " + text(R.id.ttk_text));
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle(0);
        assertEquals("GPS OFF", text(R.id.accuracy_text));
    }

    @Test
    public void speedThenDistanceAreSpokenWhenChosen() {
        launchWithGps("TextToSpeechSpeed", "TextToSpeechDistance");
        idle(3000);
        feed(at(45.0005, 15 - 100 / 78715.0));
        // With both chosen, only the first fix's speed is spoken, 5 m/s as 9.7.
        assertEquals(List.of("9.7"), spoken());
        prefs.edit().putBoolean("TextToSpeechSpeed", false).commit();
        controller.pause().resume();
        idle(2000);
        feed(at(45.0005, 15 - 90 / 78715.0));
        // With speed switched off and the screen resumed, the next fix speaks its distance, 90.
        assertEquals(List.of("9.7", "90"), spoken());
    }

    @Test
    public void timeToKillSpeechCarriesShownMinutesAndSeconds() {
        launchWithGps("TextToSpeechTTK");
        startCountdown(30);
        // Eight fixes, from 100 m to 65 m, bring the shown time to kill to 0:10.
        for (int d = 100; d > 60; d -= 5) feed(at(45.0005, 15 - d / 78715.0));
        assertEquals("0:10", text(R.id.ttk_text));
        assertEquals("0 10", spoken().get(spoken().size() - 1));
    }

    @Test
    public void lineEndsTakeCurrentFixThenNextFix() {
        launchWithGps();
        feed(at(45.1, 15.1));
        // The RC button takes the current fix, then the next fix replaces it too: 45.1, then 45.2.
        press(R.id.RC_button, 1);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("RC Lat: 45.1"));
        feed(at(45.2, 15.2));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("RC Lat: 45.2"));
        press(R.id.pin_button, 1);
        feed(at(45.2, 15.21));
        // The pin sits 0.01 degrees east at the same latitude, so the line runs due east, bearing
        // 90, about 786 m long.
        assertEquals("Line Length: 786\nLine Bearing: 90\nRC Lon: 15.2\nRC Lat: 45.2\nPin Lon: 15.21\nPin Lat: 45.2", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startGunRecordsSignedDistanceShowsOcsAndLogsTheStart() throws Exception {
        launchWithGps("GPXKML");
        startCountdown(5);
        // Seven fixes, one a second, from 20 m on the positive side to 10 m past the line, span
        // the 0:05 countdown and the gun.
        for (int d = 20; d >= -10; d -= 5) feed(at(45.0005, 15 - d / 78715.0));
        assertEquals("5.0", text(R.id.timer_text));
        assertEquals(app.getColor(R.color.red), ((ColorDrawable) a.layout.getBackground()).getColor());
        String log = new String(Files.readAllBytes(new File(folder(), app.getString(R.string.txt_file_name)).toPath()));
        // The log line is a newline, the time as date-time digits, a tab, then the signed
        // distance, -5.0.
        assertTrue(log, log.matches("\n\\d{8}-\\d{6}\t-5.0"));
    }

    @Test
    public void stopWritesTrackAndLineAsKml() throws Exception {
        // The manual line uses its stored defaults, so the KML start line reads 16.0,45.0 then
        // 16.001,45.0.
        prefs.edit().putBoolean(app.getString(R.string.manualline), true).commit();
        launchWithGps("GPXKML");
        press(R.id.start_button, 1);
        feed(at(45.0005, 15.999));
        feed(at(45.0006, 15.9991));
        // Stopping the timer writes the file, with the two fixes in order after the start line.
        press(R.id.start_button, 1);
        File[] kml = folder().listFiles((dir, name) -> name.endsWith(".kml"));
        String track = new String(Files.readAllBytes(kml[0].toPath()));
        assertTrue(track, track.matches("(?s).*16.0,45.0,0.0\n16.001,45.0,0.0\n.*15.999,45.0005,0.0\n15.9991,45.0006,0.0\n.*"));
    }

    @Test
    public void firstFixStoresGpsOffsetAndStartAlignsToGpsMinutes() {
        launchWithGps("GPSSync");
        Location ahead = at(45, 15);
        // The fix's clock runs 125300 ms ahead; only the 5300 ms beyond whole minutes is expected
        // to be stored.
        ahead.setTime(ahead.getTime() + 125300);
        feed(ahead);
        controller.pause();
        assertEquals(5300, a.getPreferences(Context.MODE_PRIVATE).getLong("gpssyncoffset", 0));
        controller.resume();
        press(R.id.start_button, 1);
        assertTrue(text(R.id.status_text).contains("|GPS Sync|"));
        // With GPS Sync, the start time plus that offset falls on a whole minute.
        assertEquals(0, (a.timer.getStartedTime() + 5300) % 60000);
    }

    @Test
    public void fakeModeReplacesFixesWithTheSimulatedApproach() {
        prefs.edit().putBoolean("FakeMode", true).commit();
        launchWithGps();
        feed(at(10, 10));
        // The fed fix at 10,10 is replaced, and the RC end is moved as well.
        assertEquals(43.4898, a.locData.getCurrentLocation().getLatitude(), 1e-6);
        assertEquals(16.46, a.locData.getCurrentLocation().getLongitude(), 1e-6);
        assertEquals(16.449, a.locData.getRC().getLongitude(), 1e-9);
    }

    @Test
    public void lineEndAndRunningTimerSurviveRecreationInLandscape() {
        launchWithGps("LandscapeMode");
        feed(at(46.5, 17.25));
        press(R.id.RC_button, 1);
        press(R.id.start_button, 1);
        idle(20500);
        // recreate rebuilds the activity; timer, RC end and orientation must carry over, and 20.5
        // s from 5:00 reads 4:40.
        a = controller.recreate().get();
        assertEquals("4:40 Stop", text(R.id.timer_text) + " " + text(R.id.start_button));
        assertEquals(46.5, a.locData.getRC().getLatitude(), 0);
        assertEquals(17.25, a.locData.getRC().getLongitude(), 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
    }

    @Test
    public void backAsksToExitRunInBackgroundOrStay() {
        launch();
        // Neutral and negative each leave the activity running; positive finishes it.
        for (int button : new int[]{DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertFalse(a.isFinishing());
            a.onBackPressed();
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            idle(0);
        }
        assertTrue(a.isFinishing());
    }

    @Test
    public void distanceReadoutSwitchesToKilometresThenToMoreThan() {
        launchWithGps();
        feed(at(45.0005, 15 - 5000 / 78715.0));
        // 5000 m reads 5.0k, and a fix at longitude 30, far beyond 10 km, reads >10.
        assertEquals("5.0k", text(R.id.distance_text));
        feed(at(45.0005, 30));
        assertEquals(">10", text(R.id.distance_text));
    }

    @Test
    public void withoutStoragePermissionStopAsksForItAndWritesNothing() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        launch("ShowDistance", "GPXKML");
        press(R.id.start_button, 1);
        feed(at(45.0005, 14.999));
        press(R.id.start_button, 1);
        // Only location was granted, so stopping asks for storage and no folder is created.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(folder().exists());
    }

    @Test
    public void withoutAUsableVoiceTheCountdownStaysSilent() {
        // reset drops the US voice that launch adds; this test builds the activity itself.
        ShadowTextToSpeech.reset();
        a = Robolectric.buildActivity(YachtTimer.class).setup().get();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        startCountdown(6);
        idle(8000);
        assertEquals(List.of(), spoken());
    }
}
