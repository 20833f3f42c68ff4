package a;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import ro.m.ghidurban.DB.LastRsp;

public class HttpReq {

    /**
     * LruCache counts entries here because sizeOf is not overridden, so the cache holds 40 bitmaps
     * whatever their size.
     */
    private static final int imageCacheSize = 40;

    private static RequestQueue queue = null;
    private static ImageLoader imageLoader = null;

    /**
     * This must run before get, cancel or getImageLoader, since queue and imageLoader are null
     * until then.
     */
    public static void init(Context context) {
        queue = Volley.newRequestQueue(context);
        imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
            private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(imageCacheSize);

            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Answers on the main thread. A response is stored in LastRsp; a failed request is answered
     * with the stored response of the same URL, or null when none is recent enough.
     */
    public static void get(final String url, Object tag, final HttpRsp rsp) {
        StringRequest req = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            public void onResponse(String text) {
                // The text is stored before answering, so a later failure for the same URL can
                // fall back to it.
                LastRsp.set(url, text);
                rsp.onRsp(text);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError e) {
                L.trace("HttpReq failed " + url + " " + e);
                // Timeouts, no connection and HTTP error codes all take this path.
                rsp.onRsp(LastRsp.get(url));
            }
        });
        // The tag groups requests so that cancel can drop them together.
        req.setTag(tag);
        queue.add(req);
    }

    /**
     * Drops the requests made with this tag that have not answered yet; they never call back.
     */
    public static void cancel(Object tag) {
        queue.cancelAll(tag);
    }

}
