/*
 * Glide module that only changes decoding: every image is decoded with the ARGB_8888 preference,
 * full 32-bit colour with alpha, while registerComponents adds nothing, leaving Glide's default
 * loaders.
 */
package net.mivorio.dev812742.app940733;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
	@Override
	public final void applyOptions(Context context, GlideBuilder builder) {

		// Decode images as ARGB_8888
		builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
	}

	@Override
	public void registerComponents(Context context, Glide glide) {
	}
}
