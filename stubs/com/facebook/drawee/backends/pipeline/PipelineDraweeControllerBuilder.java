/*
 * Stand-in for Fresco (com.facebook.drawee), see SimpleDraweeView: builds a controller for an
 * image URI.
 */
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

public class PipelineDraweeControllerBuilder {

    private Uri mUri;

    PipelineDraweeControllerBuilder() {
    }

    /** The images loaded here are still: nothing to play */
    public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlayAnimations) {
        return this;
    }

    public PipelineDraweeControllerBuilder setUri(String uriString) {
        return setUri(uriString == null || uriString.isEmpty() ? null : Uri.parse(uriString));
    }

    public PipelineDraweeControllerBuilder setUri(Uri uri) {
        mUri = uri;
        return this;
    }

    public PipelineDraweeController build() {
        return new PipelineDraweeController(mUri);
    }
}
