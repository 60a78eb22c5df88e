package com.calterix.android.meplan.data;

public class Consts
{
	public static final String APIKey = "YOUR_API_KEY";
	public static final boolean SENTRY_ENABLED = true;

	public static final boolean TEST_WITHOUT_LIVE_TWITTER_ITEM = false;
    public static final String BugSenseID = "YOUR_BUGSENSE_ID";

    // Settings to influence the App-Data reloading
	public static final long REFRESH_INTERVAL_MILLIS = (15 * 60 * 1000);

	public static final String SORT_START_PROP = "SORTSTART";

    // Settings to influence the 'Image-Loader' behaviour (cache and memory usage)
    public static final boolean MEM_LAZY_IMAGE_LOADING_ENABLED = true;
    public static final boolean MEM_IMAGELOADER_CACHE_ENABLED = false;
    public static final boolean MEM_LOG_ENABLED = false;
    public static final int MEM_IMAGELOADER_CACHE_MIN_WIDTH = 149;
    public static final int MEM_IMAGELOADER_CACHE_CANDIDATES_COUNT = 10;

    // Settings to influence the use of permission checks for referring to camera and other external applications
    public static final boolean RUNTIME_PERMISSIONS_ENABLED = true;

    // Settings to influence the ShareMenu Behaviour
    public static final boolean SHARE_APP_ENABLED = false;

    public static final boolean COMPASS_ENABLED = false;

    public static final boolean POSITION_BUTTON_ENABLED = false;

    //Settings to enable or disable the Time Table detail view
    public static final boolean TIME_TABLE_ENABLED = true;

    // Settings for time table
    public static final boolean TIMETABLE_15MIN_INTERVAL = true;

    public static final boolean FULLSCREEN_AD_ENABLED = false;

    // default teaser delay in milliseconds
    public static final int TEASER_DELAY_DEFAULT_MS = 5 * 1000;

    // Setting to enable class to test reminders
    public static final boolean TEST_REMINDER = false;

    // Settings for rate this App
    public static final boolean RATETHISAPP_ENABLED = false;
    /**
     * This value is in minutes, not milliseconds like the other durations here.
     */
    public static final int RATETHISAPP_DELAY_MIN = 10; //Minutes

    /**
     * Request codes for runtime permission requests. A permission result is matched back to its
     * request by these values.
     */
    public final static int PERMISSION_WRITE_EXTERNAL_STORAGE_FAVORITES_EXPORT = 1;
    public final static int PERMISSION_CAMERA_NOTES = 2;
    public final static int PERMISSION_WRITE_EXTERNAL_STORAGE_NOTES = 3;
}
