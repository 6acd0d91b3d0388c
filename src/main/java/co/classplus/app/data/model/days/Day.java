/*
 * Groups Timing entries under one weekday name; the list starts empty, and callers add to it
 * through getTimings(), which returns the list itself.
 */
package co.classplus.app.data.model.days;

import java.util.ArrayList;

import co.classplus.app.data.model.batch.overview.Timing;

/**
 * A weekday with the batch's classes on it.
 */
public class Day {

    private final String day;
    private final ArrayList<Timing> timings = new ArrayList<>();

    public Day(String day) {
        this.day = day;
    }

    public String getDay() { return day; }
    public ArrayList<Timing> getTimings() { return timings; }
}
