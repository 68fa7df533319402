package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.b;
import com.bumptech.glide.load.o.j;
import com.tc.utils.utils.customs.ImageTransformation;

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
            b.t(context).s(str.replace("\\", "")).W(placeHolder).d().g(j.c_3).v0(imageView);
        }
    }

    public final void loadCircularImage(Context context, String str, CircularImageView imageView, int placeHolder) {
        // There is no null check here. A null str is concatenated as the text "null".
        b.t(context).s("https://api.imagehost.example/" + str).W(placeHolder).v0(imageView);
    }

    /**
     * A null str returns without loading. A null callback skips the ImageTransformation.
     */
    public final void loadImageWithCallback(Context context, String str, ImageView imageView, int placeHolder, ImageTransformation.Callback callback) {
        if (str == null) {
            return;
        }

        com.bumptech.glide.i_2<Drawable> requestBuilder;
        if (callback == null) {
            requestBuilder = b.t(context)
                    .s("https://api.imagehost.example/" + str)
                    .d();
        } else {
            requestBuilder = b.t(context)
                    .s("https://api.imagehost.example/" + str)
                    .d()
                    .f0(new ImageTransformation(context, imageView, 20, 0, callback));
        }

        // This shared tail applies the same placeholder and options to both builders.
        requestBuilder
                .W(placeHolder)
                .g(j.c_3)
                .v0(imageView);

    }
}
