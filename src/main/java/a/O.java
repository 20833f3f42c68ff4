package a;

import android.view.View;

public class O {

    /**
     * The view is looked up by id under root on each call. A null root is ignored, like a missing
     * view.
     */
    public static void visible(View root, int id) {
        setVisibility(root, id, View.VISIBLE);
    }

    public static void gone(View root, int id) {
        setVisibility(root, id, View.GONE);
    }

    /**
     * Does nothing when the view is not found under root.
     */
    private static void setVisibility(View root, int id, int visibility) {
        View v = (root != null) ? root.findViewById(id) : null;
        if (v != null) { v.setVisibility(visibility); }
    }

}
