/*
 * Declares one static method that accepts an Application and two strings.
 */
package com.yy.dorlania.log;

import android.app.Application;

public class LogHooker {

    public static void hookApplication(Application app, String str, String str2){

    }
}
