/*
 * Gives other code reflective access to private fields of android.app.Activity, such as its token,
 * info, parent, result code and data, finished flag and referrer. The static block looks up every
 * wrapper once, when the class loads, so each is ready before any caller reads or writes through
 * it.
 */
package black.android.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.IBinder;

import black.Reflector;

public class Activity {
    /**
     * Bound by the class's fully qualified name rather than a class literal.
     */
    public static final Reflector REF = Reflector.on("android.app.Activity");
    public static Reflector.FieldWrapper<ActivityInfo> mActivityInfo;
    public static Reflector.FieldWrapper<android.app.Application> mApplication;
    public static Reflector.FieldWrapper<Boolean> mFinished;
    public static Reflector.FieldWrapper<String> mReferrer;
    public static Reflector.FieldWrapper<android.app.Activity> mParent;
    public static Reflector.FieldWrapper<Integer> mResultCode;
    public static Reflector.FieldWrapper<Intent> mResultData;
    public static Reflector.FieldWrapper<IBinder> mToken;

    static {
        mApplication = REF.field("mApplication");
        mActivityInfo = REF.field("mActivityInfo");
        mFinished = REF.field("mFinished");
        mParent = REF.field("mParent");
        mResultCode = REF.field("mResultCode");
        mResultData = REF.field("mResultData");
        mToken = REF.field("mToken");
        mReferrer = REF.field("mReferrer");
    }
}
