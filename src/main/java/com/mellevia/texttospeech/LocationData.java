/*
 * Holds the state of a yacht near a start line: the line's two ends (RC and pin), the current and
 * previous fixes, and derived values such as distance and time to the line. RC and pin are static,
 * so every instance and the static calculateDistance share the same two Location objects, and each
 * new instance replaces them. calculateDistance gives the signed distance from a position to the
 * line through RC and pin, on a flat plane centred on RC. getFakeLocation uses a Timer to place
 * the line and a moving boat near a fixed test point, simulating GPS.
 */
package com.mellevia.texttospeech;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class LocationData {
    static final double TESTLON = 16.45;
    static final double TESTLAT = 43.48;
    /**
     * Half the fake line's length in degrees of longitude: RC sits at TESTLON - 0.001 and pin at
     * TESTLON + 0.001.
     */
    static final double FAKE_START_LINE_SIZE = 0.001;
    /**
     * Latitude offset of the fake boat: at zero milliseconds it is 0.0002 degrees south of the
     * fake line.
     */
    private static final double FAKE_OFFSET = -0.0002;
    /**
     * Divisor turning timer milliseconds into degrees: 60000 ms moves the fake boat 0.002 degrees
     * in each axis.
     */
    private static final int FAKE_SPEED = 30000000;
    private static Location RC;
    private static Location pin;
    private List<Location> locationList;
    private Location OldLocation;
    private Location CurrentLocation;
    private long timeToKill;
    private double pointToPointSpeed;
    private double oldDistanceToLine;
    private double distanceToLine;
    private long timeToLine;
    private int pointOfStart;
    private int boatLength;

    public LocationData() {
        super();
        // Each constructor call replaces the shared static RC and pin, so a new LocationData
        // discards line ends set through an earlier one.
        setCurrentLocation(new Location("gps"));
        setRC(new Location("gps"));
        setPin(new Location("gps"));
        locationList = new ArrayList<>();
    }

    public double getDistanceToLine() {
        return distanceToLine;
    }

    public void setDistanceToLine(double distanceToLine) {
        this.distanceToLine = distanceToLine;
    }

    public double getOldDistanceToLine() {
        return oldDistanceToLine;
    }

    public void setOldDistanceToLine(double oldDistanceToLine) {
        this.oldDistanceToLine = oldDistanceToLine;
    }

    public double getPointToPointSpeed() {
        return pointToPointSpeed;
    }

    public void setPointToPointSpeed(double pointToPointSpeed) {
        this.pointToPointSpeed = pointToPointSpeed;
    }

    public List<Location> getLocationList() {
        return this.locationList;
    }

    public void setLocationList(List<Location> locationList) {
        this.locationList = locationList;
    }

    public Location getRC() {
        return RC;
    }

    public void setRC(Location R) {
        RC = R;
    }

    public Location getPin() {
        return pin;
    }

    public void setPin(Location p) {
        pin = p;
    }

    public Location getOldLocation() {
        return OldLocation;
    }

    public void setOldLocation(Location oldLocation) {
        OldLocation = oldLocation;
    }

    public Location getCurrentLocation() {
        return CurrentLocation;
    }

    public void setCurrentLocation(Location currentLocation) {
        CurrentLocation = currentLocation;
    }

    public long getTimeToKill() {
        return timeToKill;
    }

    public void setTimeToKill(long timeToKill) {
        this.timeToKill = timeToKill;
    }

    public long getTimeToLine() {
        return timeToLine;
    }

    public void setTimeToLine(long timeToLine) {
        this.timeToLine = timeToLine;
    }

    public int getPointOfStart() {
        return pointOfStart;
    }

    public void setPointOfStart(int pointOfStart) {
        this.pointOfStart = pointOfStart;
    }

    public int getBoatLength() {
        return boatLength;
    }

    public void setBoatLength(int boatLength) {
        this.boatLength = boatLength;
    }

    public static double calculateDistance(Location yourLocation) {
        // This changes the shared RC and pin objects, not copies.
        RC.setAltitude(yourLocation.getAltitude());
        pin.setAltitude(yourLocation.getAltitude());
        double startX = 0.0;
        double startY = 0.0;
        // Coordinates put RC at the origin, with x = cos(bearing) and y = sin(bearing) times
        // distance, so x runs north and y east; a pin 100 m due east gives (0, 100).
        double endX = Math.cos(Math.toRadians(RC.bearingTo(pin))) * RC.distanceTo(pin);
        double endY = Math.sin(Math.toRadians(RC.bearingTo(pin))) * RC.distanceTo(pin);
        double pX = Math.cos(Math.toRadians(RC.bearingTo(yourLocation))) * RC.distanceTo(yourLocation);
        double pY = Math.sin(Math.toRadians(RC.bearingTo(yourLocation))) * RC.distanceTo(yourLocation);
        double A, B;
        A = endX - startX;
        B = endY - startY;
        // With RC and pin at the same spot there is no line direction, so the result is the plain,
        // never negative, distance to RC.
        if (startX == endX && startY == endY)
            return RC.distanceTo(yourLocation);
        else
            return (((pX - startX) * B - (pY - startY) * A) / Math.sqrt(A * A + B * B));
    }

    //fake location function to simulate GPS signal
    public Location getFakeLocation(Timer timer) {
        // Fake Data
        Location fakeLocation = new Location("gps");
        // Latitude and longitude both grow with remaining milliseconds, so as the countdown runs
        // down the boat moves south-west; with 60000 ms left the latitude is 43.48 - 0.0002 +
        // 0.002 = 43.4818, north of the line.
        fakeLocation.setLatitude(TESTLAT + FAKE_OFFSET + (timer.getMilliSeconds() / (FAKE_SPEED * 1f)));
        fakeLocation.setLongitude(TESTLON + (timer.getMilliSeconds() / (FAKE_SPEED * 1f)));

        Location fakeLineEnd = new Location("gps");
        fakeLineEnd.setLatitude(TESTLAT);
        fakeLineEnd.setLongitude(TESTLON - FAKE_START_LINE_SIZE);
        // set copies the values into the shared RC object, which is why the same fakeLineEnd can
        // then be moved and copied into pin.
        getRC().set(fakeLineEnd);
        fakeLineEnd.setLongitude(TESTLON + FAKE_START_LINE_SIZE);
        getPin().set(fakeLineEnd);

        // Before the timer is started the boat is placed from the full countdown length instead of
        // the remaining time.
        if (!timer.isTimerStarted()) {
            fakeLocation.setLatitude(TESTLAT + FAKE_OFFSET + (timer.getCountdownLength() / (FAKE_SPEED * 1f)));
            fakeLocation.setLongitude(TESTLON + (timer.getCountdownLength() / (FAKE_SPEED * 1f)));
        }
        return fakeLocation;
    }

    public static double getPointToPointSpeed(Location location, Location oldLocation) {
        // Metres over milliseconds, times 1000, gives metres per second: 50 m between fixes 10000
        // ms apart gives 5.0. Equal fix times give Infinity, or NaN when the distance is also 0.
        return ((double) location.distanceTo(oldLocation) / (location.getTime() - oldLocation.getTime())) * 1000;
    }
}
