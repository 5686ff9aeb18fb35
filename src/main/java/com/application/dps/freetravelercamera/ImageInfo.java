/*
 * Immutable pair of two int values named image and title.
 */
package com.application.dps.freetravelercamera;

public class ImageInfo {
    public final int image;
    public final int title;

    public ImageInfo(int img, int ttl) {
        image = img;
        title = ttl;
    }
}
