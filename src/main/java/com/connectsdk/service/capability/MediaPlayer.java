/*
 * Declares showing images and playing media on a TV, given either loose fields or a MediaInfo, and
 * closing them. A launch yields a LaunchSession through LaunchListener, which closeMedia takes
 * back; the current media's info can be read or subscribed to.
 */
package com.connectsdk.service.capability;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceSubscription;
import com.connectsdk.service.sessions.LaunchSession;

public interface MediaPlayer extends CapabilityMethods {
    interface LaunchListener extends ResponseListener<LaunchSession> {
    }

    interface MediaInfoListener extends ResponseListener<MediaInfo> {
    }

    MediaPlayer getMediaPlayer();

    CapabilityPriorityLevel getMediaPlayerCapabilityLevel();

    void getMediaInfo(MediaInfoListener listener);

    ServiceSubscription<MediaInfoListener> subscribeMediaInfo(MediaInfoListener listener);

    void displayImage(String url, String mimeType, String title, String description, String iconSrc, LaunchListener listener);

    void displayImage(MediaInfo mediaInfo, LaunchListener listener);

    void playMedia(String url, String mimeType, String title, String description, String iconSrc, boolean shouldLoop, LaunchListener listener);

    void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener);

    void closeMedia(LaunchSession launchSession, ResponseListener<Object> listener);
}
