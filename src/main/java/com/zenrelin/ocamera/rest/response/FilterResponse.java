/*
 * Server response carrying the filter list that FilterDownloadUtil caches and downloads.
 */
package com.zenrelin.ocamera.rest.response;

import com.zenrelin.ocamera.rest.model.FilterServerDataModel;

import java.util.List;

public class FilterResponse extends BaseModel{

    public List<FilterServerDataModel> data;

}
