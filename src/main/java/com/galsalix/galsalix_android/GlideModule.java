package com.galsalix.galsalix_android;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Extends AppGlideModule with no overrides, so Glide's default configuration applies.
 */
public class GlideModule extends AppGlideModule {
}
