package com.connectsdk.service.sessions;

/**
 * An app or media launched on a TV, handed back to close it again.
 */
public class LaunchSession {
}
