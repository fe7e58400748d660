/*
 * Tracks whether the device counts as unlocked and, when the user unlocks it, shows a cached
 * notification. The single instance comes from getInstance. Its constructor registers a receiver
 * for screen-off and user-present broadcasts on the application context and sets the starting
 * unLock state from the keyguard. The receiver flips the static unLock flag. On unlock it also
 * pulls the entity from ScreenCache and hands it to FackManager on a PushThreadPool thread.
 * isUnLock combines that flag with live keyguard and power checks.
 */
package com.yy.pushsvc.facknotification;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.duowan.appupdatelib.utils.CommonUtils2;
import com.yy.pushsvc.base.PushThreadPool;
import com.yy.pushsvc.util.PushLog;

public class ScreenManager {

	private static final String TAG = "ScreenManager";
	/**
	 * Created lazily under the class lock in getInstance and never reset, so the first caller's
	 * context is the one kept.
	 */
	private static ScreenManager instance;
	private BroadcastReceiver screenReceiver;
	private Context context;
	/**
	 * Static flag shared by all code in the process. It becomes true on user-present or when the
	 * constructor finds no keyguard restriction, and false on screen-off.
	 */
	private static boolean unLock=false;
	
	private ScreenManager(Context context){
		try {
			screenReceiver=new ScreenBroadcastReceiver();
			// The instance lives as long as the process and holds the receiver registration, so it
			// keeps the application context rather than a shorter-lived one passed in.
			if(context instanceof Application)
				this.context=context;
			else
				this.context=context.getApplicationContext();
			
			// Must run after screenReceiver and this.context are assigned, because registration
			// uses both.
			registerResceiver();
			
			KeyguardManager keyguardManager = (KeyguardManager)this.context.getSystemService(Context.KEYGUARD_SERVICE);

			//如果在该键盘为安全锁定模式下
			if(!keyguardManager.inKeyguardRestrictedInputMode())
			{
				unLock=true;
			}
			else
				unLock=false;
			
		} catch (Throwable e) {
			// Any failure here is only logged. The instance is still created, and unLock keeps
			// whatever value it already had.
			PushLog.log(TAG, CommonUtils2.concatWithThrowable("ScreenManager,erro = ",e));
		}
	}
	
	/**
	 * The context argument only matters on the first call; later calls return the existing
	 * instance and ignore it.
	 */
	public static ScreenManager getInstance(Context context){
		synchronized (ScreenManager.class) {
				if(instance==null)
					instance=new ScreenManager(context);
		}
		return instance;
	}
	public boolean isUnLock()
	{
		// True if the flag says unlocked; otherwise falls back to a live check. For example, after
		// a screen-off sets unLock to false, this still returns true whenever there is no keyguard
		// restriction and the screen is interactive.
		return (unLock || (!isHasScreenLock() && isScreenOn()));
	}
	
	/**
	 * Any exception from the keyguard service counts as no lock being present.
	 */
	private boolean isHasScreenLock(){
		try {
				KeyguardManager keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);

				//如果在该键盘为安全锁定模式下
				if(keyguardManager.inKeyguardRestrictedInputMode())
				{
					return true;
				}
				else
					return false;
		} catch (Throwable e) {
			return false;
		}
		
	}
	/**
	 * Any exception from the power service counts as the screen being off, so a failing service
	 * makes the fallback in isUnLock false.
	 */
	private boolean isScreenOn(){
		try {
				PowerManager pm=(PowerManager) context.getSystemService(Context.POWER_SERVICE);
				if(pm.isInteractive())
					return true;
				else
					return false;
		} catch (Throwable e) {
			return false;
		}
		
	}
	
    /**
     * Inner class so onReceive can call the enclosing manager's handlers. The private constructor
     * means only ScreenManager creates it. Actions other than the two registered ones fall through
     * and do nothing.
     */
    public class ScreenBroadcastReceiver extends BroadcastReceiver {
        private ScreenBroadcastReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
				String action=intent.getAction();
				if(Intent.ACTION_SCREEN_OFF.equals(action)){
					onScreenOff();
					return;
				}
				if(Intent.ACTION_USER_PRESENT.equals(action)){
					onUnlockScreen();
					return;
				}
			} catch (Throwable e) {
				PushLog.log(TAG, "," + "onReceive(),erro=" + e.toString());
			}
        }
    }
    
    /**
     * The filter lists exactly the two actions that onReceive handles. If registration fails,
     * unLock is never updated by broadcasts and isUnLock relies on its live fallback.
     */
    private void registerResceiver(){
    	try {
    		IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			context.registerReceiver(screenReceiver, filter);    		
		} catch (Throwable e) {
			PushLog.log(TAG, CommonUtils2.concatWithThrowable("registerResceiver,erro = ",e));
		}
    }
	/**
	 * Public, so callers can also force the locked state without a broadcast.
	 */
	public void onScreenOff(){
		unLock=false;
		PushLog.log(TAG, "," + "onScreenOff");
	}
	
	/**
	 * The flag is set before the work is queued, so isUnLock already reports true while the
	 * notification is still being prepared.
	 */
	private void onUnlockScreen(){
		unLock=true;
		PushLog.log(TAG, "," + "onUnlockScreen ");
		PushThreadPool.getPool().execute(new Runnable() {
			
			@Override
			public void run() {
				// Null when nothing is cached; in that case nothing is shown and only a log line
				// is written.
				NotificationEntity entity=ScreenCache.getInstance().getEntity(context);
				if(entity!=null)
					FackManager.getInstance().showNotification(context, entity, true);
				else
					PushLog.log(TAG, "," + "onUnlockScreen entity is nil");
			}
		});
	}
	
}
