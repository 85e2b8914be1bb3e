/*
 * Holds only a private log tag string and declares no methods.
 */
package com.elnenor.missionhall.utils;

public class GetAlbumImageUrl {

    private static String TAG = "GalleryUtil";

}
