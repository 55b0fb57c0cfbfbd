/*
 * Stand-in for Fresco's entry point (com.facebook.drawee.backends.pipeline.Fresco), with only the
 * controller builder the SDK calls.
 */
package com.facebook.drawee.backends.pipeline;

public class Fresco {

    private Fresco() {
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
