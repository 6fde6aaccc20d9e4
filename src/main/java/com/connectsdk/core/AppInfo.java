/*
 * Holds an app's id, name and icon URL; each setter stores its value as given, with no checks.
 */
package com.connectsdk.core;

public class AppInfo {
    private String id;
    private String name;
    private String iconURL;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }
}
