/*
 * Shared static category number that VideoFetchTask reads to pick its id list.
 */
package com.torlatro.cam.utalities;

public class VideoCategory {

    public static int category;
}
