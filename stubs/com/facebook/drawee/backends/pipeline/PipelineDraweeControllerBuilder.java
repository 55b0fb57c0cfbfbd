/*
 * Stand-in for Fresco's controller builder (com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder).
 */
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.controller.AbstractDraweeController;

public class PipelineDraweeControllerBuilder {

    private String mUri;
    private boolean mAutoPlayAnimations;

    public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlayAnimations) {
        mAutoPlayAnimations = autoPlayAnimations;
        return this;
    }

    public PipelineDraweeControllerBuilder setUri(String uri) {
        mUri = uri;
        return this;
    }

    public AbstractDraweeController build() {
        return new AbstractDraweeController(mUri, mAutoPlayAnimations);
    }
}
