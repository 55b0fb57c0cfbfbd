/*
 * Stand-in for Fresco (com.facebook.drawee), see SimpleDraweeView: what a SimpleDraweeView shows.
 */
package com.facebook.drawee.interfaces;

public interface DraweeController {
}
