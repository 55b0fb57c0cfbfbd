/*
 * Stand-in for Fresco (com.facebook.drawee), see SimpleDraweeView: the controller the pipeline
 * builder makes.
 */
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.controller.AbstractDraweeController;

public class PipelineDraweeController extends AbstractDraweeController {

    PipelineDraweeController(Uri uri) {
        super(uri);
    }
}
