/*
 * Builds a KML document in memory with two LineString placemarks, the start line and then the
 * track in list order, and writes it in one go to a file named from the current time. Any
 * IOException is printed and swallowed, so the caller carries on.
 */
package com.mellevia.texttospeech;

import android.location.Location;
import android.os.Environment;
import android.text.format.Time;

import com.rennevan.yachttimertrial.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * Writes the start line and the track as a new KML file, named from the current time, in the
 * folder that YachtTimer.writeTxt uses.
 */
public class KmlWriter {

    public static void writeKml(List<Location> locationList, Location RC, Location pin) {
        Time now = new Time();
        now.setToNow();
        StringBuilder kml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>\n"
                + "<Placemark><name>Start line</name><LineString><coordinates>\n");
        // The start line always has two points, RC first, then pin.
        kml.append(coordinates(RC)).append(coordinates(pin));
        kml.append("</coordinates></LineString></Placemark>\n"
                + "<Placemark><name>Track</name><LineString><coordinates>\n");
        // An empty list still gives a Track placemark, just with no points.
        for (Location location : locationList) {
            kml.append(coordinates(location));
        }
        kml.append("</coordinates></LineString></Placemark>\n</Document></kml>\n");
        try {
            // No separator is added here, so folder_name itself has to carry the slashes around
            // the folder.
            String folderPath = Environment.getExternalStorageDirectory().toString() + YachtTimer.resources.getString(R.string.folder_name);
            File dir = new File(folderPath);
            dir.mkdirs();
            // FILE_NAME gives a name such as 20260307-080509, so two writes in the same second
            // land in one file.
            FileWriter out = new FileWriter(folderPath + Timer.getGPXTime(now, Timer.FILE_NAME) + ".kml");

            out.write(kml.toString());
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // KML orders each point as longitude,latitude,altitude.
    private static String coordinates(Location location) {
        return location.getLongitude() + "," + location.getLatitude() + "," + location.getAltitude() + "\n";
    }
}
