/*
 * Stand-in for the app's own build of Volley's NetworkImageView, which had setMaxImageSize and
 * setScaleTypeByAspectRatio; the served Volley lacks both. Only the members the app calls. It comes
 * before the Volley jar's class on the classpath.
 */
package com.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;

public class NetworkImageView extends ImageView {

    private int maxWidth = 0;
    private int maxHeight = 0;
    private int errorImageResId = 0;
    private ScaleType landscapeScaleType = null;
    private ScaleType portraitScaleType = null;
    private ImageLoader.ImageContainer container = null;

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Bitmaps are decoded within this size; 0 leaves that side unbounded.
     */
    public void setMaxImageSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /**
     * The scale type is picked by the loaded bitmap: landscape for one wider than high, else
     * portrait.
     */
    public void setScaleTypeByAspectRatio(ScaleType landscape, ScaleType portrait) {
        landscapeScaleType = landscape;
        portraitScaleType = portrait;
        if (container != null) {
            applyScaleType(container.getBitmap());
        }
    }

    public void setErrorImageResId(int errorImageResId) {
        this.errorImageResId = errorImageResId;
    }

    /**
     * Loads the URL through the loader, dropping a load still running for an earlier URL.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        if (container != null) {
            container.cancelRequest();
        }
        setImageBitmap(null);
        container = imageLoader.get(url, new ImageLoader.ImageListener() {
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap b = response.getBitmap();
                if (b != null) {
                    applyScaleType(b);
                    setImageBitmap(b);
                }
            }

            public void onErrorResponse(VolleyError error) {
                if (errorImageResId != 0) {
                    setImageResource(errorImageResId);
                }
            }
        }, maxWidth, maxHeight);
    }

    private void applyScaleType(Bitmap b) {
        if (b != null && landscapeScaleType != null) {
            setScaleType(b.getWidth() > b.getHeight() ? landscapeScaleType : portraitScaleType);
        }
    }
}
