package com.connectsdk.core;

/**
 * The media that a MediaPlayer is asked to show; no service here reads any of it.
 */
public class MediaInfo {
}
