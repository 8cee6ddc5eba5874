package com.solmera.nuoya.bean;

/**
 * The server's newest version: updateType is "NO", "SUGGEST" or "FORCE".
 */
public class CheckVersion {
    private int version;
    private String updateType;
    private String url;
    private String description;

    public int getVersion() {
        return version;
    }

    public String getUpdateType() {
        return updateType;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }
}
