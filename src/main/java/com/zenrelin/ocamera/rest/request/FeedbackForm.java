/*
 * Feedback request body whose platform, version and type fields come prefilled.
 */
package com.zenrelin.ocamera.rest.request;

public class FeedbackForm {

    public String mobile;
    public String content;
    public String os = "android";
    public String version = "1.16";
    public int feedback_type = 1;
}
