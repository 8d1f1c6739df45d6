package com.zenrelin.ocamera.rest.response;

/**
 * The latest version on the server: {"version":N,"update_url":"...","content":"...","force_update":0}.
 */
public class AppUpdateData {

    // Compared with the installed versionCode.
    private int version;
    private String update_url;
    private String content;
    // 0 = optional update, any other value = forced.
    private int force_update;

    public int getVersion() {
        return version;
    }

    public String getUpdate_url() {
        return update_url;
    }

    public String getContent() {
        return content;
    }

    public int getForce_update() {
        return force_update;
    }

}
