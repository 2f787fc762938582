package com.ixvetec.forum.util;

public class UrlUtil {

    /**
     * The last path segment without query or fragment: "http://h/v/a.mp4?x=1" -> "a.mp4".
     */
    public static String getFileName(String url) {
        int end = url.length();
        // Whichever of ? and # comes first ends the path: "a.mp4#t?x" -> "a.mp4". A URL ending in
        // "/" gives "".
        for (char c : new char[]{'?', '#'}) {
            int i = url.indexOf(c);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        String path = url.substring(0, end);
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
