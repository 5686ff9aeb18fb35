/*
 * Declares two permission name strings as constants in a nested class named permission, for other
 * code to refer to.
 */
package com.application.dps.freetravelercamera;

public final class Manifest {

    public final static class permission {
        public static final String MAPS_RECEIVE = "dotperfsolution.com.travelcamera.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE = "com.application.dps.freetravelercamera.permission.C2D_MESSAGE";
    }

}
