package be.jalrato.athena.app.ui.misc;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Adds no components or options, so Glide's defaults apply unchanged. Glide's annotation processor
 * generates GlideApp and its typed requests from this module.
 */
@GlideModule
public class Glider extends AppGlideModule {}
