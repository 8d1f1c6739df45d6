package com.zenrelin.ocamera.rest.response;

import java.io.Serializable;
import java.util.List;

public class WelcomeImageResponse extends BaseModel{

    public WelcomeImageDataModel data;

    public class WelcomeImageDataModel implements Serializable{
        /**
         * Fully qualified because this inner class has the same simple name WelcomeImageDataModel.
         */
        public List<com.zenrelin.ocamera.model.WelcomeImageDataModel> ads;
        public long time;
    }

}
