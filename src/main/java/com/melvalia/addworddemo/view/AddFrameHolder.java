/*
 * Plain holder with no logic: each setter stores the reference as given, and both fields stay null
 * until they are set.
 */
package com.melvalia.addworddemo.view;

/**
 * One added text frame together with its hit box.
 */
public class AddFrameHolder {
    private AddWordFrame addWordFrame;
    private AddWordFrameState state;

    public AddWordFrame getAddWordFrame() {
        return addWordFrame;
    }

    public void setAddWordFrame(AddWordFrame addWordFrame) {
        this.addWordFrame = addWordFrame;
    }

    public AddWordFrameState getState() {
        return state;
    }

    public void setState(AddWordFrameState state) {
        this.state = state;
    }
}
