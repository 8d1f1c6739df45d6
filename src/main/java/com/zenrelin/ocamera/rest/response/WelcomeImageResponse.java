/*
 * Server response whose data object groups the welcome-image ads with a long time value; the
 * non-static inner class ties each instance to its enclosing response.
 */
package com.zenrelin.ocamera.rest.response;

import com.zenrelin.ocamera.model.WelcomeImageDataModel;

import java.io.Serializable;
import java.util.List;

public class WelcomeImageResponse extends BaseModel{

    public WelcomeImageData data;

    public class WelcomeImageData implements Serializable{
        public List<WelcomeImageDataModel> ads;
        public long time;
    }

}
