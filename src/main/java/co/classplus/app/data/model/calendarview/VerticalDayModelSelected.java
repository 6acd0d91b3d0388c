package co.classplus.app.data.model.calendarview;

/**
 * One day of a day strip: its date (in the pattern of R.string.date_format), whether it has classes and
 * whether it can be picked.
 */
public class VerticalDayModelSelected {

    /**
     * All fields are final and set once, so a change of selection or of classes needs a new
     * instance.
     */
    private final String date;
    private final String dayName;
    private final String dayNumber;
    /**
     * hasClasses and enabled are independent, so a day may have classes yet still not be pickable.
     */
    private final boolean hasClasses;
    private final boolean enabled;

    public VerticalDayModelSelected(String date, String dayName, String dayNumber, boolean hasClasses, boolean enabled) {
        this.date = date;
        this.dayName = dayName;
        this.dayNumber = dayNumber;
        this.hasClasses = hasClasses;
        this.enabled = enabled;
    }

    public String getDate() {
        return date;
    }

    public String getDayName() {
        return dayName;
    }

    public String getDayNumber() {
        return dayNumber;
    }

    public boolean getHasClasses() {
        return hasClasses;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
