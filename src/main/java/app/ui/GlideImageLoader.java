/*
 * Loads images into views with Glide, either from a full URL string or from a path appended to a
 * fixed image host base URL. loadImage and loadImageWithCallback skip a null string;
 * loadCircularImage does not check it. Requests that set DiskCacheStrategy.DATA cache the fetched
 * source data on disk rather than the transformed result.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tc.utils.utils.customs.ImageTransformation;
import com.tc.utils.utils.customs.image.PBBS;

import tk.jamun.elements.circularimageview.CircularImageView;

/**
 * Image loading class using glide
 */
public final class GlideImageLoader {

    public static final GlideImageLoader INSTANCE = new GlideImageLoader();

    private GlideImageLoader() {

    }

    public static void loadImage(Context context, String str, ImageView imageView, int placeHolder) {
        if (str != null) {
            // Strips every backslash from the URL, so an escaped "a\/b" becomes "a/b", then
            // center-crops into the view.
            Glide.with(context).load(str.replace("\\", "")).placeholder(placeHolder).centerCrop().diskCacheStrategy(DiskCacheStrategy.DATA).into(imageView);
        }
    }

    public static void loadCircularImage(Context context, String str, CircularImageView imageView, int placeHolder) {
        // No disk cache strategy is set here, so Glide's default applies.
        Glide.with(context).load("https://api.imagehost.example/" + str).placeholder(placeHolder).into(imageView);
    }

    public static void loadImageWithCallback(Context context, String str, ImageView imageView, int placeHolder) {
        // Delegates to the instance method with a null cornerType, so no corner transformation is
        // applied.
        INSTANCE.loadImageWithCallback(context, str, imageView, placeHolder, null);
    }

    /**
     * A null str returns without loading. A null cornerType skips the ImageTransformation.
     */
    public final void loadImageWithCallback(Context context, String str, ImageView imageView, int placeHolder, PBBS cornerType) {
        if (str == null) {
            return;
        }

        com.bumptech.glide.RequestBuilder<Drawable> requestBuilder;
        if (cornerType == null) {
            requestBuilder = Glide.with(context)
                    .load("https://api.imagehost.example/" + str)
                    .centerCrop();
        } else {
            // Adds ImageTransformation with the given cornerType on top of centerCrop.
            requestBuilder = Glide.with(context)
                    .load("https://api.imagehost.example/" + str)
                    .centerCrop()
                    .transform(new ImageTransformation(context, imageView, 20, 0, cornerType));
        }

        // Placeholder and cache settings are applied once to whichever builder was chosen above.
        requestBuilder
                .placeholder(placeHolder)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(imageView);

    }
}
