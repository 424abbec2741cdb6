/*
 * Loads a bitmap for BitmapTask from a URL. prepareBitmap reads the URL's stream, decodes it, and
 * posts a ProfileImageLoadedEvent on the default EventBus with the URL string and the bitmap. On
 * IOException it posts the event with a null bitmap. getDataKey keys input by its toString.
 */
package draravex.running.buddies;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import draravex.running.buddies.event.ProfileImageLoadedEvent;

public class UrlBitmapTask extends BitmapTask {

    public UrlBitmapTask(ImageView imageView) {
        super(imageView);
    }

    public UrlBitmapTask(ImageView imageView, long fadeInTime) {
        super(imageView, fadeInTime);
    }

    public UrlBitmapTask(ImageView imageView, long fadeInTime,
            boolean rounded) {
        super(imageView, fadeInTime, rounded);
    }

    @Override
    protected Bitmap prepareBitmap(Object input) {

        Bitmap bitmap = null;
        // Input that is null or not a URL returns null without posting any event.
        if (input != null && (input instanceof URL)) {
            URL imageUrl = (URL) input;
            Util.d("UrlBitmapTask", "prepare bitmap from url "+imageUrl);
            try {
                InputStream in = imageUrl.openConnection().getInputStream();
                // decodeStream returns null for undecodable data, so the event can also carry a
                // null bitmap without an exception.
                Bitmap bmp = BitmapFactory.decodeStream(in);
                in.close();
                EventBus.getDefault().post( new ProfileImageLoadedEvent(imageUrl.toString(), bmp) );
                bitmap = bmp;                
            } catch (IOException e) {
                // listeners waiting for the image learn that there is none
                EventBus.getDefault().post( new ProfileImageLoadedEvent(imageUrl.toString(), null) );
            }
        }
        return bitmap;
    }

    @Override
    protected String getDataKey(Object data) {
        return data == null ? null : data.toString();
    }

}
