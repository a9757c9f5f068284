/*
 * Registers the app-wide Glide module so that Glide's annotation processor generates the app's
 * default API.
 */
package com.galsalix.galsalix_android;

import com.bumptech.glide.module.AppGlideModule;

@com.bumptech.glide.annotation.GlideModule
public class GlideModule extends AppGlideModule {
}
