/*
 * Callback with two hooks: onSendDefault, which takes an int toWhere, and onSendCustom.
 */
package com.yy.pushsvc.template;

public interface TemplateCallback {
    void onSendDefault(int toWhere);

    void onSendCustom();
}
