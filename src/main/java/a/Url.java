/*
 * URL string helpers: take the last path segment, escape spaces, and form-encode text in UTF-8.
 * Null input to the first two and an encoding failure in enc give an empty string.
 */
package a;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;


public class Url {
    public static String getFileName(String sUrl) {
        String fName="";
        if (sUrl!=null) {
            try {
                // "a/b/c.jpg" gives "c.jpg", while no slash or a trailing slash gives an empty
                // string.
                int idx = sUrl.lastIndexOf('/');
                if (idx > -1) {
                    fName = sUrl.substring(idx + 1);
                }
            } catch (Exception e) {}
        }
        return fName;
    }

    public static String getProxyUrl(String sUrl) {
        if (sUrl==null) return "";

        return sUrl.replace(" ","%20");
    }

    public static String enc (String s) {
        String res="";
        try {
            res = URLEncoder.encode(s,"UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return res;
    }

}
