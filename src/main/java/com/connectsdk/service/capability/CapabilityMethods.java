package com.connectsdk.service.capability;

/**
 * The base of every capability; a service tells through its priority level whether it has one.
 */
public interface CapabilityMethods {
    enum CapabilityPriorityLevel {
        NOT_SUPPORTED,
        HIGH
    }
}
