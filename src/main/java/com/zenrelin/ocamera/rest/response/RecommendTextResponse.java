/*
 * Server response whose data is a plain list of text strings.
 */
package com.zenrelin.ocamera.rest.response;

import java.util.List;

public class RecommendTextResponse extends BaseModel{

    public List<String> data;

}
