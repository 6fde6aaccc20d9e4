package com.connectsdk.discovery;

/**
 * What discovery searches for on behalf of one service class: the service's id and the search
 * target (an SSDP ST or an mDNS type) that its TVs answer to.
 */
public class DiscoveryFilter {
    private final String serviceId;
    private final String serviceFilter;

    public DiscoveryFilter(String serviceId, String serviceFilter) {
        this.serviceId = serviceId;
        this.serviceFilter = serviceFilter;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceFilter() {
        return serviceFilter;
    }
}
