/*
 * A plain holder for what discovery found about one service: its filter, id, UUID, address, port
 * and names, each with a getter and a setter. RokuService builds every request URL from
 * getIpAddress and getPort, so both have to be set before its commands run.
 */
package com.connectsdk.service.config;

/**
 * One service of one TV as discovery found it: where it answers and what the TV calls itself.
 */
public class ServiceDescription {
    private String serviceFilter;
    private String serviceID;
    private String UUID;
    /**
     * Used as given in the URL host, so it has to be a bare address or host name, with no scheme
     * or port.
     */
    private String ipAddress;
    /**
     * Stays 0 until setPort is called, and a URL built before then would use port 0.
     */
    private int port;
    private String friendlyName;
    private String modelName;

    public String getServiceFilter() {
        return serviceFilter;
    }

    public void setServiceFilter(String serviceFilter) {
        this.serviceFilter = serviceFilter;
    }

    public String getServiceID() {
        return serviceID;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }
}
