/*
 * Holds the shared-preferences file name as one app-wide constant.
 */
package com.application.dps.freetravelercamera;

public class Constants {
    public static final String SHARED_PREFERENCE_NAME = "OnTheRodeCameraPreference";
}
