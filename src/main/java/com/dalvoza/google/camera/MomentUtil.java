package com.dalvoza.google.camera;

/**
 * App-activity types the app writes to Google+.
 */
public class MomentUtil {
    /**
     * Activity-type URIs to request when writing moments; only one type is listed.
     */
    public static final String[] ACTIONS = {"http://schemas.google.com/AddActivity"};
}
