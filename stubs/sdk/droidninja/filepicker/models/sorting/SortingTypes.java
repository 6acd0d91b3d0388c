package droidninja.filepicker.models.sorting;

/**
 * Stand-in for the droidninja file picker's document order (the library is not served here).
 */
public enum SortingTypes {
    NAME, NONE
}
