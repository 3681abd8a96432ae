package be.jalrato.athena.app.ui.misc;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Adds no components or options, so Glide's defaults apply unchanged.
 */
public class Glider extends AppGlideModule {}
