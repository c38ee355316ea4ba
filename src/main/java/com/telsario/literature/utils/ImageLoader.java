package com.telsario.literature.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

import io.reactivex.Flowable;

/**
 * Loads pictures from the network.
 */
public class ImageLoader {

    /** The picture at url; an error when it can't be fetched or decoded. */
    public static Flowable<Bitmap> loadBitmap(String url) {
        return Flowable.fromCallable(() -> {
            try (InputStream in = new URL(url).openStream()) {
                return BitmapFactory.decodeStream(in);
            }
        });
    }
}
