package draravex.running.buddies;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Bitmap helpers: base64 conversion, loading from URLs through UrlBitmapTask, the app's internal
 * storage and rounding.
 */
public class ImageUtil {
    private static final String TAG = ImageUtil.class.getSimpleName();

    public static Bitmap decodeBase64(String input) {
        byte[] bytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Loads the image off the UI thread into the view, fading it in over fadeInTime ms.
     */
    public static void loadBitmap(URL url, ImageView imageView, long fadeInTime, boolean rounded) {
        new UrlBitmapTask(imageView, fadeInTime, rounded).executeTask(url);
    }

    /**
     * Loads the image off the UI thread and saves it under fileName in internal storage.
     */
    public static void loadAndSaveBitmap(URL url, String fileName) {
        BitmapTask task = new UrlBitmapTask(null);
        task.setSaveFileLocation(fileName);
        task.executeTask(url);
    }

    public static void saveBitmapToInternalStorage(String fileName, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = MyApplication.getInstance().openFileOutput(fileName, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.w(TAG, "Fail to save " + fileName, e);
        } finally {
            close(out);
        }
    }

    /**
     * Returns null when the file does not exist or cannot be decoded.
     */
    public static Bitmap loadImageFromInternalStorage(String fileName) {
        FileInputStream in = null;
        try {
            in = MyApplication.getInstance().openFileInput(fileName);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Returns a copy with its corners rounded off by half the shorter side, so a square turns
     * round.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f;
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
