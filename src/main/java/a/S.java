/*
 * Null-tolerant string helpers. get trims text and substitutes a default for blank or "null"-like
 * values. getString reads a whole stream into a String, and getAssetFileAsString uses it to load
 * an app asset, returning null when anything fails.
 */
package a;

import android.app.Activity;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class S {

    public static String get(String s,String dacaNull) {
        if (s != null) {
            s = s.trim();
            if (s.length() > 0) {
                // The match ignores case and only the first occurrence counts, so " NULL " gives
                // the default while "abcdefnull" (index 6) is returned trimmed.
                int i = s.toLowerCase().indexOf("null");
                if ((i==-1) || (i>5)) return s;
            }
        }
        return dacaNull;
    }

    public static String get(String s) {
        return get(s,"");
    }

    public static String getString(InputStream ins) {
        String s = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int i = -1;
            byte[] b = new byte[1024];
            while ((i = ins.read(b)) != -1) {
                baos.write(b, 0, i);
            }
            return baos.toString();
        } catch (Exception e) {
        }
        return s;
    }

    public static String getAssetFileAsString(Activity act,String assetFilePath) {
        String s=null;

        try {
            AssetManager am = act.getAssets();
            InputStream ins = am.open(assetFilePath,AssetManager.ACCESS_BUFFER);
            s = getString(ins);
            ins.close();
        } catch (Exception e) { }

        return s;
    }

}
