/*
 * Full-screen gallery over the URLs in Vars.detailsPhotosUrls, showing one photo with an "n /
 * total" counter and dimmed arrows at the ends. render runs 300 ms after onCreate: it sizes images
 * to the screen, wires gesture navigation and starts Volley preloads. Photos are requested
 * strictly in index order through lastPreloadedPhotoIndex. preloadedPhotosStatuses records each
 * photo's state, which decides whether the spinner, the error text or the image shows. Taps,
 * double taps and flings all end in backPhoto or nextPhoto, and moving forward requests one more
 * photo.
 */
package ro.m.ghidurban;

import a.HttpReq;
import a.Url;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

public class PhotosGalleryActivity extends Activity {

    private Activity activity;
    private Context context;

    /**
     * Stays 1 until render reads the list size.
     */
    private int photosCount=1;
    private int currentPhotoIdx = 0;

    /**
     * Placeholders until render reads the display metrics.
     */
    private int screenWidth = 320;
    private int screenHeight = 240;
    private int imgMaxWidth = 320;
    private int imgMaxHeight = 320;


    // photo statuses: 0 = not preloaded, 1 = preloading, 2 = preloaded, 3 = error
    private int[] preloadedPhotosStatuses;
    /**
     * Index of the last photo handed to the image loader. -1 means none yet, and the value only
     * grows.
     */
    private int lastPreloadedPhotoIndex = -1;

    private NetworkImageView image;
    private ImageView imgBackPhoto;
    private ImageView imgNextPhoto;
    private TextView txtCounterGalerie;
    private ProgressBar loader;
    private TextView loadingErrorMsg;

    private GestureDetector gestureDetector2;
    private View.OnTouchListener gestureListener2;


    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Only the index survives recreation, and render rebuilds the statuses and preloads.
        state.putInt("currentPhotoIdx", currentPhotoIdx);
    }


    public void onCreate(Bundle savedInstanceState) {
        try {
            activity = this;
            context = getApplicationContext();

            // Window features must be requested before content is set, so this precedes
            // setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_photos_gallery);

            if (savedInstanceState != null) {
                currentPhotoIdx = savedInstanceState.getInt("currentPhotoIdx");
            }

            Handler h = new Handler();
            // Until this runs, the views and the status array are null and no touch listener is
            // attached.
            h.postDelayed(new Runnable() {
                public void run() {
                    render();
                }
            }, 300);

        } catch (Exception e) {
        }
    }

    public void onPause() {
        super.onPause();
        Vars.lastTimeOfShowLocationDisableMsg = System.currentTimeMillis();
    }


    private void render() {
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            Vars.lastTimeOfShowLocationDisableMsg = System.currentTimeMillis();

            screenWidth = displaymetrics.widthPixels;
            screenHeight = displaymetrics.heightPixels;
            // A 720×1280 screen caps images at 1280×1280, whichever way the device is held.
            imgMaxWidth = Math.max(screenWidth, screenHeight);
            imgMaxHeight = imgMaxWidth;

            photosCount = Vars.detailsPhotosUrls.size();

            LinearLayout cont = (LinearLayout)findViewById(R.id.toolbarBackButtonContainer);
            cont.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });

            imgBackPhoto = (ImageView)findViewById(R.id.prevPhoto);
            imgNextPhoto = (ImageView)findViewById(R.id.nextPhoto);
            txtCounterGalerie = (TextView)findViewById(R.id.navigationText);
            loader = (ProgressBar)findViewById(R.id.progressBar1);
            image = (NetworkImageView)findViewById(R.id.imagePhoto);
            loadingErrorMsg = (TextView)findViewById(R.id.loadingErrorMsg);

            // The detector reads screenWidth for its swipe thresholds when it is constructed, so
            // it must be built after the metrics above.
            gestureDetector2 = new GestureDetector(this, new MyGestureDetector2(context,activity));
            gestureListener2 = new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector2.onTouchEvent(event);
                }
            };

            RelativeLayout relativeLayout1 = (RelativeLayout)findViewById(R.id.relativeLayout1);
            relativeLayout1.setOnTouchListener(gestureListener2);

            image.setMaxImageSize(imgMaxWidth, imgMaxHeight);


            // preloadFirstImages must come before showCurrentPhoto, which reads the status array
            // it creates.
            showButtons();
            preloadFirstImages();
            showCurrentPhoto();

        } catch (Exception e) {
        }
    }

    private void preloadFirstImages() {
        try {
            preloadedPhotosStatuses = new int[photosCount];
            int max;

            for (int i = 0; i < photosCount; i++) {
                preloadedPhotosStatuses[i] = 0;
            }

            // Covers the current photo and two beyond it: index 4 of 10 photos requests 0 to 6, or
            // 0 to 4 when only five exist. Earlier photos are requested too, because preloading
            // only advances one index at a time.
            max = currentPhotoIdx + 3;
            if (max > photosCount) {
                max = photosCount;
            }

            for (int i = 0; i < max; i++) {
                preloadNextImage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void preloadNextImage() {
        try {
            if (lastPreloadedPhotoIndex < photosCount - 1) {
                lastPreloadedPhotoIndex++;
                // Marked as loading before the request, so showCurrentPhoto shows the spinner and
                // binds the URL before any response arrives.
                preloadedPhotosStatuses[lastPreloadedPhotoIndex] = 1;
                // A final copy, so each callback updates its own slot rather than whatever
                // lastPreloadedPhotoIndex later becomes.
                final int currentIdx = lastPreloadedPhotoIndex;

                String url = Vars.detailsPhotosUrls.get(currentIdx);

                HttpReq.getImageLoader().get(
                        Url.getProxyUrl(url),
                        new ImageLoader.ImageListener() {
                            public void onErrorResponse(VolleyError e) {
                                setPhotoStatus(currentIdx, 3);
                            }

                            public void onResponse(ImageLoader.ImageContainer response, boolean b) {
                                // Volley may call onResponse first with no bitmap while the
                                // request is pending, so only a delivered bitmap marks the photo
                                // loaded.
                                if (response.getBitmap() != null) {
                                    setPhotoStatus(currentIdx, 2);
                                }
                            }
                        }
                        , imgMaxWidth, imgMaxHeight
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a loader result, but changes visibility only when the result is for the photo on
     * screen. Other photos wait for showCurrentPhoto.
     */
    private synchronized void setPhotoStatus(int idx, int status) {
        if (idx < photosCount) {
            preloadedPhotosStatuses[idx] = status;

            if (idx == currentPhotoIdx) {
                if (status == 2) {
                    loader.setVisibility(View.GONE);
                    loadingErrorMsg.setVisibility(View.GONE);
                }
                if (status == 3) {
                    loader.setVisibility(View.GONE);
                    loadingErrorMsg.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    public void backPhoto() {
        if (currentPhotoIdx != 0) showPrevPhoto();
    }

    public void nextPhoto() {
        showNextPhoto();
    }


    private void showNextPhoto() {
        if (currentPhotoIdx < photosCount - 1) {
            try {
                currentPhotoIdx++;
                showCurrentPhoto();
                showButtons();
                // Each forward step requests one more photo: with 0 to 2 requested, moving from
                // photo 0 to 1 requests photo 3, so loading stays ahead of the viewer.
                preloadNextImage();
            } catch (Exception e) {
            }
        }
    }

    /**
     * No preload here, because every index up to lastPreloadedPhotoIndex has already been
     * requested.
     */
    private void showPrevPhoto() {
        if (currentPhotoIdx > 0) {
            try {
                currentPhotoIdx--;

                    showCurrentPhoto();
                    showButtons();
            } catch (Exception e) {
            }
        }
    }

    private void showCurrentPhoto() {
        try {
            // Status 0 matches no branch and leaves the view unchanged, and status 3 shows the
            // error text and binds no URL.
            int status = preloadedPhotosStatuses[currentPhotoIdx];
            if (status == 1) {
                loader.setVisibility(ProgressBar.VISIBLE);
                loadingErrorMsg.setVisibility(View.GONE);
            }
            if (status == 2) {
                loader.setVisibility(ProgressBar.GONE);
                loadingErrorMsg.setVisibility(View.GONE);
            }
            if (status == 3) {
                loader.setVisibility(ProgressBar.GONE);
                loadingErrorMsg.setVisibility(View.VISIBLE);
            }
            if ((status == 1) || (status == 2)) {
                String url = Vars.detailsPhotosUrls.get(currentPhotoIdx);
                image.setImageUrl(Url.getProxyUrl(url), HttpReq.getImageLoader());
            }
        } catch (Exception e) {
        }
    }

    private void showButtons() {
        if (currentPhotoIdx > 0) {
            // On the 0 to 255 alpha scale, 200 marks an arrow as usable and 22 nearly hides it.
            imgBackPhoto.setAlpha(200);
        } else {
            imgBackPhoto.setAlpha(22);
        }

        if (currentPhotoIdx < photosCount - 1) {
            imgNextPhoto.setAlpha(200);
        } else {
            imgNextPhoto.setAlpha(22);
        }

        // One-based, so index 0 of 5 photos reads "1 / 5".
        String tx = "" + (currentPhotoIdx + 1) + " / " + photosCount;
        txtCounterGalerie.setText(tx);
    }


    class MyGestureDetector2 extends GestureDetector.SimpleOnGestureListener {
        /**
         * Computed when the detector is created: a 720-pixel-wide screen needs a 240-pixel
         * horizontal swipe with at most 240 pixels of vertical drift.
         */
        public int SWIPE_MIN_DISTANCE = screenWidth / 3;
        public int SWIPE_MAX_OFF_PATH = screenWidth / 3;
        public int SWIPE_THRESHOLD_VELOCITY = 20;

        public Context context;
        public Activity activity;

        public MyGestureDetector2(Context context,Activity activity){
            this.context=context;
            this.activity=activity;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Position as a fraction of screen width: the left half goes back and the right half
            // goes forward.
            float posX = e.getX() / screenWidth;
            if (posX < 0.5f) {
                PhotosGalleryActivity.this.backPhoto();
            } else {
                PhotosGalleryActivity.this.nextPhoto();
            }
            return true;
        }

        /**
         * A double tap does not also fire onSingleTapConfirmed, so it moves one photo by the same
         * left/right rule.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            float posX = e.getX() / screenWidth;
            if (posX < 0.5f) {
                PhotosGalleryActivity.this.backPhoto();
            } else {
                PhotosGalleryActivity.this.nextPhoto();
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // Gestures that drift vertically past the limit are ignored. Otherwise a
                // right-to-left swipe goes forward and a left-to-right swipe goes back.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) return false;

                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    PhotosGalleryActivity.this.nextPhoto();
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    PhotosGalleryActivity.this.backPhoto();
                }
            } catch (Exception e) {
            }
            return false;
        }
    }

}
