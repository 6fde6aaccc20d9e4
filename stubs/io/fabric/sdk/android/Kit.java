package io.fabric.sdk.android;

/**
 * STAND-IN for Fabric's kit type: one service that Fabric starts.
 */
public abstract class Kit {
}
