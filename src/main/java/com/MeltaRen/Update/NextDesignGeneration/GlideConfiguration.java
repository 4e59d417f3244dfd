/*
 * Hooks into Glide's module configuration so images decode preferring full 32-bit ARGB_8888
 * pixels, and registers no additional components.
 */
package com.MeltaRen.Update.NextDesignGeneration;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule
{
  @Override
  public void applyOptions(Context context, GlideBuilder builder) {
    builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
  }

  @Override
  public void registerComponents(Context context, Glide glide) {
  }
}
