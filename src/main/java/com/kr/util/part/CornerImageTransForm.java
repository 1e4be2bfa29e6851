package com.kr.util.part;

import android.graphics.Bitmap;

import com.kr.util.ImageUtil;
import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the bitmap corners via ImageUtil.
 */
public class CornerImageTransForm implements Transformation {

	String url; //allow distinct images use same transFormation
	int width;

	public CornerImageTransForm(String url, int width) {
		super();
		this.url = url;
		this.width = width;
	}

	@Override
	public String key() {
		// The key holds the width, so one url with different widths gets a cached result each.
		return "corner" + width + url;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		Bitmap result = ImageUtil.getRoundedCornerBitmap(source, width);
		// The source bitmap is recycled here and must not be reused.
		if (source != null) {
			source.recycle();
		}

		return result;
	}

}
