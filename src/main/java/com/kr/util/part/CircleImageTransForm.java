package com.kr.util.part;

import android.graphics.Bitmap;

import com.kr.util.ImageUtil;
import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that draws the bitmap as a circle with a ring via ImageUtil.
 */
public class CircleImageTransForm implements Transformation{

	String url ;//allow distinct images use same transFormation
	int RingWidth;
	int targetWidth;
	public CircleImageTransForm(String url,int targetWidth ,int ringWidth) {
		super();
		this.url = url;
		this.RingWidth = ringWidth;
		this.targetWidth = targetWidth;
	}
	@Override
	public String key() {
		// Ring widths of 1 or less share the plain key, so they reuse one cached result per url and
		// target width.
		if (RingWidth>1) {
			return "cir"+RingWidth+"w"+targetWidth+url;
		}
		return  "cirw"+targetWidth+url;
	}
	@Override
	public Bitmap transform(Bitmap source) {
		Bitmap result = ImageUtil.drawCircleWithRing(source, RingWidth, targetWidth);
		// The source is recycled after conversion, so it must not be used again once this returns.
		if (source!=null) {
			source.recycle();
		}
		
		return result;
	}

}
