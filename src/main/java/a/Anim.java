/*
 * Each public getter passes a start and end X offset to slide, which builds a horizontal
 * TranslateAnimation lasting 250 ms.
 */
package a;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations for the ViewAnimators, each over the full width of the parent.
 */
public class Anim {

    private static final long duration = 250;

    public static Animation getInFromRight() {
        return slide(1f, 0f);
    }

    public static Animation getOutToLeft() {
        return slide(0f, -1f);
    }

    public static Animation getInFromLeft() {
        return slide(-1f, 0f);
    }

    public static Animation getOutToRight() {
        return slide(0f, 1f);
    }

    private static Animation slide(float fromX, float toX) {
        // Offsets are fractions of the parent's size, so 1 starts a full width to the right and -1
        // ends a full width to the left; Y stays 0 throughout.
        Animation a = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        a.setDuration(duration);
        return a;
    }

}
