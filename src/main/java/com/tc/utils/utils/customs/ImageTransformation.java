/*
 * A Glide BitmapTransformation that first crops an optional margin from every edge, then rounds
 * all corners or one side's pair. transform does the image work. equals, hashCode and
 * updateDiskCacheKey all use the same three settings, radius, margin and cornerType, so Glide's
 * memory and disk caches keep the results of different settings apart.
 */
package com.tc.utils.utils.customs;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.tc.utils.utils.customs.image.PBBS;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Rounds the corners of a loaded image. margin is the inset in pixels kept around the picture
 * (0 = none); cornerType names the rounded corners.
 */
public class ImageTransformation extends BitmapTransformation {

    private static final String ID = "com.tc.utils.utils.customs.ImageTransformation";
    /**
     * Written first into the disk cache key, so this transformation's keys differ from another one
     * that has the same numbers.
     */
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    private final int radius;
    private final int margin;
    private final PBBS cornerType;

    public ImageTransformation(Context context, ImageView imageView, int radius, int margin, PBBS cornerType) {
        this.radius = radius;
        this.margin = margin;
        // A null cornerType becomes ALL, so hashCode and the cache key can call ordinal() without
        // a null check.
        this.cornerType = cornerType == null ? PBBS.ALL : cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = toTransform;
        // The crop applies only when both sides exceed twice the margin: a margin of 10 turns
        // 100×60 into 80×40, while a 15-pixel-wide image is left whole.
        if (margin > 0 && source.getWidth() > 2 * margin && source.getHeight() > 2 * margin) {
            source = Bitmap.createBitmap(source, margin, margin, source.getWidth() - 2 * margin, source.getHeight() - 2 * margin);
        }
        float r = radius;
        // Glide's per-corner order is top-left, top-right, bottom-right, bottom-left, so LEFT
        // rounds the top-left and bottom-left corners.
        switch (cornerType) {
            case TOP:
                return TransformationUtils.roundedCorners(pool, source, r, r, 0f, 0f);
            case BOTTOM:
                return TransformationUtils.roundedCorners(pool, source, 0f, 0f, r, r);
            case LEFT:
                return TransformationUtils.roundedCorners(pool, source, r, 0f, 0f, r);
            case RIGHT:
                return TransformationUtils.roundedCorners(pool, source, 0f, r, r, 0f);
            case ALL:
            default:
                // ALL uses the overload with one radius for all four corners.
                return TransformationUtils.roundedCorners(pool, source, radius);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ImageTransformation)) {
            return false;
        }
        ImageTransformation that = (ImageTransformation) other;
        // Compares the same fields as hashCode and the cache key, so equal objects share cached
        // results.
        return radius == that.radius && margin == that.margin && cornerType == that.cornerType;
    }

    @Override
    public int hashCode() {
        // Mixes the three fields with factor 31 on top of the ID's hash.
        return ID.hashCode() + 31 * (radius + 31 * (margin + 31 * cornerType.ordinal()));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // 12 bytes hold three 4-byte ints: radius, margin, then the corner ordinal.
        messageDigest.update(ByteBuffer.allocate(12).putInt(radius).putInt(margin).putInt(cornerType.ordinal()).array());
    }
}
