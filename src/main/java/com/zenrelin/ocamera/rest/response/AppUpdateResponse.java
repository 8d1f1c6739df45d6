/*
 * Wraps the update check reply; its data field holds the AppUpdateData payload.
 */
package com.zenrelin.ocamera.rest.response;

public class AppUpdateResponse extends BaseModel{

    private AppUpdateData data;

    public AppUpdateData getData() {
        return data;
    }

}
