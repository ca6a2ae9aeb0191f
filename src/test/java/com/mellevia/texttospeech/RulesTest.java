/*
 * Checks single rules directly, without the timer screen: signed distance to the line, the three
 * time formats, minute rounding, when GPS sync is skipped at start, and that a failed KML write is
 * caught.
 */
package com.mellevia.texttospeech;

import static org.junit.Assert.*;

import android.location.Location;
import android.os.Environment;
import android.text.format.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void distanceIsSignedBySideAndUnsignedWhenLineEndsCoincide() {
        // The static calculateDistance measures against the line set through data.
        LocationData data = new LocationData();
        data.getRC().setLatitude(45);
        data.getRC().setLongitude(16);
        data.getPin().set(data.getRC());
        data.getPin().setLongitude(16.001);
        Location boat = new Location("gps");
        boat.setLatitude(44.9991);
        boat.setLongitude(16.0005);
        // 0.0009 degrees of latitude is about 100 m: south of this east-running line is negative,
        // north positive.
        assertEquals(-100, LocationData.calculateDistance(boat), 0.5);
        boat.setLatitude(45.0009);
        assertEquals(100, LocationData.calculateDistance(boat), 0.5);
        data.getPin().set(data.getRC());
        boat.setLatitude(44.9991);
        boat.setLongitude(16);
        // With both ends at one point there is no side to take, so the distance stays positive.
        assertEquals(100, LocationData.calculateDistance(boat), 0.5);
    }

    @Test
    public void gpxTimeFormsPadTheirFields() {
        Time time = new Time("UTC");
        // Months count from 0, so month 2 prints as 03.
        time.set(9, 5, 8, 7, 2, 2026);
        assertEquals("2026-03-07T08:05:09.000Z", Timer.getGPXTime(time, Timer.GPX_TIME));
        assertEquals("20260307-080509", Timer.getGPXTime(time, Timer.FILE_NAME));
        assertEquals("8:05:09", Timer.getGPXTime(time, Timer.POINT_NAME));
    }

    @Test
    public void roundedSecondsCarryIntoTheMinute() {
        // 59.6 s rounds up into the minute, 1:00; unrounded it truncates to 0:59.
        assertEquals("1:00", Timer.getMinSecString(59600, true, ":"));
        assertEquals("0:59", Timer.getMinSecString(59600, false, ":"));
    }

    @Test
    public void startSkipsGpsSyncWithoutAGpsTimeOrUnderASecondLeft() {
        Timer timer = new Timer();
        timer.setGPSSync(true);
        timer.start();
        assertEquals(ShadowSystem.currentTimeMillis(), timer.getStartedTime());
        timer = new Timer();
        timer.setGPSSync(true);
        timer.setGPSSyncTime(5300);
        timer.setCountdownLength(1000);
        timer.start();
        // A 1000 ms countdown also starts on the current clock despite the offset.
        assertEquals(ShadowSystem.currentTimeMillis(), timer.getStartedTime());
    }

    @Test
    public void kmlWriteFailureIsReportedWithoutStopping() throws Exception {
        YachtTimer.resources = RuntimeEnvironment.getApplication().getResources();
        File blocked = new File(Environment.getExternalStorageDirectory(), "YachtTimer");
        // A plain file where the folder goes makes the write fail; writeKml must return normally
        // and leave it a file.
        assertTrue(blocked.createNewFile());
        KmlWriter.writeKml(List.of(), new Location("gps"), new Location("gps"));
        assertTrue(blocked.isFile());
    }
}
