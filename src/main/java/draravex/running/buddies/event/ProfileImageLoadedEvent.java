package draravex.running.buddies.event;

import android.graphics.Bitmap;

/**
 * Sent when an image has been fetched from a URL; the bitmap is null if it could not be decoded.
 */
public class ProfileImageLoadedEvent {

    private String imageUrl;

    private Bitmap bitmap;

    public ProfileImageLoadedEvent(String imageUrl, Bitmap bitmap) {
        this.imageUrl = imageUrl;
        this.bitmap = bitmap;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
