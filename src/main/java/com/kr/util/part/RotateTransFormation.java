package com.kr.util.part;

import android.graphics.Bitmap;

import com.kr.util.ImageUtil;
import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rotates the bitmap by the given amount.
 */
public class RotateTransFormation implements Transformation {
	String url;
	int rotate;

	public RotateTransFormation(String url, int rotate) {
		super();
		this.url = url;
		this.rotate = rotate;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		return ImageUtil.rotate(source, rotate);
	}

	@Override
	public String key() {
		// The key holds the rotation, so different angles on one url get a cached result each.
		return url +"rotate" + rotate;
	}

}
