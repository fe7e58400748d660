/*
 * Maps the running app's package name to a feedback host name. It falls back to the default entry
 * when the context is null, when the package name is empty, or when the package has no entry. The
 * table is filled once in the static initialiser and only read afterwards, and several packages
 * share one host. The package name is taken from the first context that yields a non-empty name
 * and is cached in a static field, so later calls ignore the package of the context they pass.
 */
package tv.athena.feedback.hide.logupload;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class DomainUtils {

    private static final String DEFAULT_KEY = "default";
    /**
     * Empty means not yet read. Because TextUtils.isEmpty also treats an empty result as unset, an
     * empty package name is queried again on the next call.
     */
    private static String sPackageName = "";
    private static final Map<String, String> domainMap = new HashMap<>();
    static {

        domainMap.put("com.duowan.mobile", "mainapp-feedback.example");
        domainMap.put("com.yy.yomi", "social-feedback.example");
        domainMap.put("com.baidu.baizhan.client", "client-feedback.example");
        domainMap.put("com.bdgame.assist", "assistant-feedback.example");

        String unionDomain = "union-feedback.example";
        domainMap.put("com.baidu.searchbox", unionDomain);
        domainMap.put("com.baidu.tieba", unionDomain);
        domainMap.put("com.baidu.minivideo", unionDomain);
        domainMap.put("com.baidu.searchbox.lite", unionDomain);
        domainMap.put("com.baidu.baijia", unionDomain);
        domainMap.put("com.baidu.hkvideo", unionDomain);
        domainMap.put("com.baidu.searchbox.tomas", unionDomain);
        domainMap.put("com.hihonor.baidu.browser", unionDomain);

        domainMap.put("com.yy.dreamer", "stream-feedback.example");

        domainMap.put("com.yy.android.udbsec", "security-feedback.example");

        domainMap.put("com.yy.mshowpro", "live-feedback.example");

        domainMap.put("com.yy.android.yykf", "support-feedback.example");

        domainMap.put("com.yy.voicetool", "voice-feedback.example");

        //默认
        domainMap.put(DEFAULT_KEY, "default-feedback.example");
    }

    private static String getCurrentPackageName(Context pContext){
        if (TextUtils.isEmpty(sPackageName)) {
            sPackageName = pContext.getPackageName();
        }
        return sPackageName;
    }
    /**
     * For example, com.baidu.tieba resolves to the shared union host, while any unlisted package
     * misses the map, gets null, and falls through to the default host.
     */
    public static String  getValueByPackage(Context pContext){
        if (null == pContext) {
            return domainMap.get(DEFAULT_KEY);
        }
        String lPackageName = getCurrentPackageName(pContext);
        if (TextUtils.isEmpty(lPackageName)){
            return domainMap.get(DEFAULT_KEY);
        }
        String lResult = domainMap.get(lPackageName);
        if (!TextUtils.isEmpty(lResult)){
            return lResult;
        }
        return domainMap.get(DEFAULT_KEY);
    }

}
