package com.dalteno.queenclockwidget;

/**
 * Values shared by the drawing code and the settings screen.
 */
class Constants {

    /**
     * SimpleDateFormat patterns for the date below the dial, indexed by the "date_format" step.
     * The date format seek bar's max in fragment_clock is this length minus one.
     */
    static final String[] DATE_FORMAT = {"EEE d MMM", "d MMMM yyyy", "EEEE", "dd.MM.yyyy", "MM/dd/yyyy"};
}
