package com.zenrelin.ocamera.rest.response;

/**
 * Base of the server responses, which all wrap their payload as {"data": ...}; each subclass
 * declares its own data field.
 */
public class BaseModel {

}
