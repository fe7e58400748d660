/*
 * Exposes crash type codes and a report dispatcher, all delegated to the
 * YYUnCatchCrashReporterImpl singleton.
 */
package com.yy.mobile.crash;

import com.yy.mobile.core.crash.YYUnCatchCrashReporterImpl;

import java.util.Map;

public class UncatchCrashReporter {

    public interface IReporter {
        void onReport(Map<String,String> params);
    }

    /**
     * crash type
     */
    public static final int TYPE_JAVA_CRASH  = YYUnCatchCrashReporterImpl.getInstance().getJavaCrashType() ;
    /**
     * All five codes are read from the implementation once, when this class is first initialized,
     * so their values are whatever it returns at that time.
     */
    public static final int TYPE_NATIVE_CRASH = YYUnCatchCrashReporterImpl.getInstance().getNativeCrashType();
    public static final int anrCrashType = YYUnCatchCrashReporterImpl.getInstance().getAnrCrashType();
    public static final int errorCrashType = YYUnCatchCrashReporterImpl.getInstance().getErrorCrashType() ;
    public static final int customCrashType = YYUnCatchCrashReporterImpl.getInstance().getCustomCrashType() ;

    /**
     * Forwards the type and payload unchanged and returns the implementation's result.
     */
    public static Object dispatchReport(int type,Object object){
        return YYUnCatchCrashReporterImpl.getInstance().dispatchReport(type,object);
    }
}
