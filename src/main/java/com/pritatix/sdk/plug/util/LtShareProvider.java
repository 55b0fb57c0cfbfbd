/*
 * Subclasses the support-library FileProvider unchanged, inheriting all of its behaviour.
 */
package com.pritatix.sdk.plug.util;

import android.support.v4.content.FileProvider;

public class LtShareProvider extends FileProvider {}
