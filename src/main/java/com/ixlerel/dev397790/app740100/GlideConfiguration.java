package com.ixlerel.dev397790.app740100;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
	@Override
	public final void a(GlideBuilder builder) {
		// Prefer 32-bit ARGB_8888 decoding, which keeps alpha and full colour depth.
		builder.g = DecodeFormat.PREFER_ARGB_8888;
	}
}
