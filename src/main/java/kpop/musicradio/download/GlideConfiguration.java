package kpop.musicradio.download;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Glide setup that makes images decode in ARGB_8888 rather than a lower-quality format.
 */
public class GlideConfiguration implements com.bumptech.glide.d.a_2 {

	@Override
	public final void a(f_2 builder) {
		builder.g = DecodeFormat.PREFER_ARGB_8888;
	}
}
