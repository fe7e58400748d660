/*
 * Reads back and saves one NotificationEntity for a given context.
 */
package com.yy.pushsvc.facknotification;

import android.content.Context;

public interface IScreenCache {
    NotificationEntity getEntity(Context context);

    /**
     * Returns whether the save succeeded.
     */
    boolean saveEntity(NotificationEntity entity, Context context);
}
