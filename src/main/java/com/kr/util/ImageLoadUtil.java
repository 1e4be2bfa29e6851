/*
 * Thin wrappers over the Picasso singleton. Each one picks an image source (URL, Uri or drawable
 * resource id) and may add an optional resize, placeholder, transformation or completion callback.
 * Every method except getImage loads into the ImageView asynchronously.
 */
package com.kr.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.kr.util.part.CircleImageTransForm;
import com.kr.util.part.CornerImageTransForm;
import com.kr.util.part.RotateTransFormation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.IOException;

public class ImageLoadUtil {

    public static void loadResizeRotateBitmap (String url, int width, int height, int rotation, ImageView imageView) {
        // With a rotation of 0 the RotateTransFormation step is skipped, and the image is only
        // resized.
        if (rotation == 0) Picasso.get ().load (url).resize (width, height).into (imageView);
        else
            Picasso.get ().load (url).resize (width, height).transform (new RotateTransFormation (url, rotation)).into (imageView);
    }

    public static void loadCirImage (ImageView imageView, int drawableId, int borderWidth, int breadWidth) {
        // The drawable id is turned into a string and passed as the first constructor argument,
        // where the URL-based overloads pass the URL.
        Picasso.get ().load (drawableId).transform (new CircleImageTransForm ("" + drawableId, borderWidth, breadWidth)).into (imageView);
    }

    public static void loadCirImage (ImageView imageView, int drawableId, int breadWidth) {
        // This overload passes breadWidth as the second constructor argument and -1 as the third.
        Picasso.get ().load (drawableId).transform (new CircleImageTransForm ("" + drawableId, breadWidth, -1)).into (imageView);
    }

    public static void loadCirImage (String url, ImageView imageView, int resId, int borderWidth, int breadWidth) {
        // The placeholder resource is shown until the URL has loaded.
        Picasso.get ().load (url).placeholder (resId).transform (new CircleImageTransForm (url, borderWidth, breadWidth)).into (
                imageView);
    }

    public static void loadCirImage (String url, ImageView imageView, int resId, int borderWidth) {
        // Like the five-argument URL overload, but with -1 as the third transformation argument.
        Picasso.get ().load (url).placeholder (resId).transform (new CircleImageTransForm (url, borderWidth, -1)).into (imageView);
    }

    public static void loadCirImage (String url, ImageView imageView, int borderWidth) {
        // No placeholder is set, so the ImageView keeps its current content until the load
        // finishes.
        Picasso.get ().load (url).transform (new CircleImageTransForm (url, borderWidth, -1)).into (imageView);
    }

    /**
     * The fourth parameter is passed as the second CircleImageTransForm argument, and -1 is the
     * third. The callback reports whether the load into the view succeeded or failed.
     */
    public static void loadCirImage (String url, ImageView imageView, int resId, int breadWidth, Callback callback) {
        Picasso.get ()
                .load (url)
                .placeholder (resId)
                .transform (new CircleImageTransForm (url, breadWidth, -1))
                .into (imageView, callback);
    }

    public static void loadCornerImage (String url, ImageView imageView, int resId, int radiusPixel) {
        // radiusPixel goes straight to CornerImageTransForm together with the URL.
        Picasso.get ().load (url).placeholder (resId).transform (new CornerImageTransForm (url, radiusPixel)).into (imageView);
    }

    public static void loadImage (String url, ImageView imageView, int resId) {
        Picasso.get ().load (url).placeholder (resId).into (imageView);
    }

    public static void loadImage (String url, ImageView imageView, int resId, Callback callback) {
        Picasso.get ().load (url).placeholder (resId).into (imageView, callback);
    }

    public static void loadImage (String url, ImageView imageView, int resId, Transformation transform) {
        // The caller supplies the Transformation, so any custom effect can be used with a
        // placeholder.
        Picasso.get ().load (url).placeholder (resId).transform (transform).into (imageView);
    }

    public static void loadImage (String url, ImageView imageView) {
        Picasso.get ().load (url).into (imageView);
    }

    public static void loadImage (String url, ImageView imageView, Transformation transform) {
        Picasso.get ().load (url).transform (transform).into (imageView);
    }

    public static void loadImage (String url, ImageView imageView, Callback callback) {
        Picasso.get ().load (url).into (imageView, callback);
    }

    public static void loadImage (Uri uri, ImageView imageView) {
        // noPlaceholder stops Picasso from clearing the view while the Uri loads.
        Picasso.get ().load (uri).noPlaceholder ().into (imageView);
    }

    /**
     * Picasso's get() loads synchronously and refuses to run on the main thread, so call this from
     * a background thread. It returns null when loading fails with an IOException.
     */
    public static Bitmap getImage (String url) {
        try {
            return Picasso.get ().load (url).get ();
        } catch (IOException e) {
            e.printStackTrace ();
        }
        return null;
    }
}
