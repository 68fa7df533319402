// Stand-in for the Facebook SDK class com.facebook.internal.ImageRequest (the Facebook SDK can't run here).
package com.facebook.internal;

import android.net.Uri;

public final class ImageRequest {
    private ImageRequest() {
    }

    /** The Graph API address of the user's profile picture in the given size (a size of 0 or less is left out). */
    public static Uri getProfilePictureUri(String userId, int width, int height) {
        if (userId == null || userId.isEmpty()) {
            throw new IllegalArgumentException("Argument 'userId' cannot be null or empty");
        }
        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority("graph.facebook.com")
                .appendPath(userId)
                .appendPath("picture");
        if (height > 0) {
            builder.appendQueryParameter("height", String.valueOf(height));
        }
        if (width > 0) {
            builder.appendQueryParameter("width", String.valueOf(width));
        }
        return builder.build();
    }
}
