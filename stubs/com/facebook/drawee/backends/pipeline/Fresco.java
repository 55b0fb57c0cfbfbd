/*
 * Stand-in for Fresco (com.facebook.drawee), see SimpleDraweeView: the entry point that hands out
 * controller builders.
 */
package com.facebook.drawee.backends.pipeline;

public class Fresco {

    private Fresco() {
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
