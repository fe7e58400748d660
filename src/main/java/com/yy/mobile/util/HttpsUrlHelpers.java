/*
 * Rewrites plain-http screenshot image URLs into the https download-endpoint form and returns
 * every other URL unchanged; the enum and nested class only hold constants.
 */
package com.yy.mobile.util;

import java.util.regex.Pattern;

public class HttpsUrlHelpers {
        public enum ImMediaType {
        IMAGE(0),
        SMILE(1),
        AUDIO(2);

        private int number;

        private ImMediaType(int number) {
            this.number = number;
        }

        /**
         * Returns the explicit code given to each constant, which here matches its ordinal.
         */
        public int number() {
            return this.number;
        }
    }
    
    public static class ImMediaUploadPath {
        private static final String UPLOAD_PATH = "/user_upl.php";
        private static final String SMILE_PATH = "/user_sml.php";
        private static final String SOUND_PATH = "/user_snd.php";
    }
    
    private static final String IMSS_URL_PATTERN = "(https:\\/\\/imss\\.media\\.example\\/down_ss\\.php\\?target=[0-9a-f]\\.((dx)|(wt))imscreenshot[0-9a-f]?\\.media\\.((cdn)|(portal))\\.example(:[0-9]+)?&uri=\\/)|(https:\\/\\/outlinkfile\\.files\\.media\\.example(:[0-9]+)?\\/)";
    private static final String IMAGE_URL_PATTERN = "(http:\\/\\/[0-9a-f]\\.((dx)|(wt))imscreenshot[0-9a-f]?\\.media\\.((cdn)|(portal))\\.example(:[0-9]+)?\\/)";
    private static final String IMSS_HOST = "https://imss.media.example";

    public static String rewriteScreenshotUrl(String url) {
        // find accepts an already-rewritten URL anywhere in the string, while lookingAt requires
        // the plain-http host form at the very start; both patterns are compiled on each call, and
        // a null url throws NullPointerException.
        if (!Pattern.compile(IMSS_URL_PATTERN).matcher(url).find()) {
            if (Pattern.compile(IMAGE_URL_PATTERN).matcher(url).lookingAt()) {
                String tmp = url.substring(7);
                int index = tmp.indexOf("/");
                url = IMSS_HOST + "/down_ss.php?target=" + tmp.substring(0, index) + "&uri=" + tmp.substring(index);
            }
        }
        return url;
    }
}
