package com.connectsdk.service.command;

/**
 * A subscription to a TV's events for the given listener type.
 */
public interface ServiceSubscription<T> {
}
