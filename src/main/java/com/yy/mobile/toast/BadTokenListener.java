package com.yy.mobile.toast;

import androidx.annotation.NonNull;

/**
 * Only told of BadTokenException; other add failures are swallowed unreported.
 */
public interface BadTokenListener {  
    /** 
     * Called when adding the toast window fails with
     * WindowManager.BadTokenException.
     * 
     * @param toast show failed Toast object  
     */  
    void onBadToken(@NonNull android.widget.Toast toast);  
}
