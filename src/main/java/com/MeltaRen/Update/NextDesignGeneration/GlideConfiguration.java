package com.MeltaRen.Update.NextDesignGeneration;

import com.bumptech.glide.f_2;

public class GlideConfiguration implements com.bumptech.glide.d.a_2
{
  @Override
  public void a(f_2 builder) {
    // PREFER_ARGB_8888 uses 4 bytes per pixel, so a 1080x1920 bitmap takes about 8.3 MB.
    builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
  }
}
