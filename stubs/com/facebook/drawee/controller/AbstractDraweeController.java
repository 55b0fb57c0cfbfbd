/*
 * Stand-in for Fresco's image controller (com.facebook.drawee.controller.AbstractDraweeController):
 * holds the image address and the animation flag the builder was given.
 */
package com.facebook.drawee.controller;

public class AbstractDraweeController {

    private final String mUri;
    private final boolean mAutoPlayAnimations;

    public AbstractDraweeController(String uri, boolean autoPlayAnimations) {
        mUri = uri;
        mAutoPlayAnimations = autoPlayAnimations;
    }
}
