/*
 * Declares app management on a TV: listing apps, launching one by AppInfo or id, closing it again,
 * and reading or following the running app and an app's state. Each result type has its own
 * listener interface over ResponseListener, and each subscribe method returns a
 * ServiceSubscription typed by that listener.
 */
package com.connectsdk.service.capability;

import com.connectsdk.core.AppInfo;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceSubscription;
import com.connectsdk.service.sessions.LaunchSession;

import java.util.List;

public interface Launcher extends CapabilityMethods {
    interface AppLaunchListener extends ResponseListener<LaunchSession> {
    }

    interface AppListListener extends ResponseListener<List<AppInfo>> {
    }

    interface AppInfoListener extends ResponseListener<AppInfo> {
    }

    interface AppStateListener extends ResponseListener<Object> {
    }

    Launcher getLauncher();

    CapabilityPriorityLevel getLauncherCapabilityLevel();

    void launchAppWithInfo(AppInfo appInfo, AppLaunchListener listener);

    /**
     * params is an untyped Object, so its form is left to each implementation.
     */
    void launchAppWithInfo(AppInfo appInfo, Object params, AppLaunchListener listener);

    void launchApp(String appId, AppLaunchListener listener);

    /**
     * Takes the LaunchSession that an earlier launch delivered to its listener's onSuccess.
     */
    void closeApp(LaunchSession launchSession, ResponseListener<Object> listener);

    void getAppList(AppListListener listener);

    void getRunningApp(AppInfoListener listener);

    ServiceSubscription<AppInfoListener> subscribeRunningApp(AppInfoListener listener);

    void getAppState(LaunchSession launchSession, AppStateListener listener);

    ServiceSubscription<AppStateListener> subscribeAppState(LaunchSession launchSession, AppStateListener listener);

    /**
     * Like the other named launchers, this reports through AppLaunchListener, so its result can be
     * closed with closeApp.
     */
    void launchBrowser(String target, AppLaunchListener listener);

    void launchYouTube(String contentId, AppLaunchListener listener);

    void launchYouTube(String contentId, float startTime, AppLaunchListener listener);

    void launchNetflix(String contentId, AppLaunchListener listener);

    void launchHulu(String contentId, AppLaunchListener listener);

    void launchAppStore(String appId, AppLaunchListener listener);
}
