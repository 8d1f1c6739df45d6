/*
 * Server response whose data field carries the list of available font entries.
 */
package com.zenrelin.ocamera.rest.response;

import com.zenrelin.ocamera.rest.model.FontTypefaceDataModel;

import java.util.List;

public class FontTypefaceResponse extends BaseModel{

    public List<FontTypefaceDataModel> data;

}
