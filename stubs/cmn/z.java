// Stand-in for the image loader that com/appbrain/d/LoadingDrawable uses (outside code that is not
// rebuilt here): it loads the image at the given URL on a background thread and hands the Bitmap
// to the callback on the main thread.
package cmn;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class z {
    private static final String TAG = "z";

    private z() {
    }

    /**
     * Loads the image at imageUrl (file: or http:). A failed load never reaches the callback.
     *
     * @param context not used; LoadingDrawable passes null
     */
    public static void a(Object context, final String imageUrl, final p callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                final Bitmap image;
                try {
                    URLConnection connection = new URL(imageUrl).openConnection();
                    InputStream in = connection.getInputStream();
                    try {
                        image = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                        if (connection instanceof HttpURLConnection) {
                            ((HttpURLConnection) connection).disconnect();
                        }
                    }
                } catch (IOException e) {
                    Log.w(TAG, "Cannot load " + imageUrl, e);
                    return;
                }
                if (image != null) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            callback.a(image);
                        }
                    });
                }
            }
        }).start();
    }
}
