/*
 * Tracks connectivity changes through a BroadcastReceiver registered for CONNECTIVITY_ACTION and
 * passes them to two static listener lists. init registers the receiver once and unInit
 * unregisters it. On each broadcast the receiver first may update the stored connection type and
 * notify type-change listeners, then calls every update listener. currentNetworkType reads the
 * stored type, which stays -1 until the first connected broadcast. The two isNetworkAvailable
 * methods query ConnectivityManager directly and never touch this shared state.
 */
package com.yy.fastnet.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import tv.athena.klog.api.KLog;

public class NetworkUtils {

  private static final String TAG = "FastNet-NetworkUtils";

  private static BroadcastReceiver sNetWorkBroadcastReceiver;

  /**
   * Listeners called after every connectivity broadcast, whatever it carries; the copy-on-write
   * list lets them be added or removed while networkUpdate is iterating.
   */
  private static CopyOnWriteArrayList<NetworkUpdateListener> mListenerList = new CopyOnWriteArrayList<>();
  /**
   * Listeners called with the previous and the new type each time a connected broadcast follows an
   * earlier connected one.
   */
  private static CopyOnWriteArrayList<INetworkChangeListener> mNetworkChangeListener = new CopyOnWriteArrayList<>();
  /**
   * Last connected type as returned by NetworkInfo.getType; -1 means no connected broadcast has
   * been handled yet.
   */
  private static AtomicInteger mCurrentNetworkType = new AtomicInteger(-1);

  /**
   * Wall-clock milliseconds at which the receiver last finished handling a broadcast.
   */
  private static long receiveTime = 0;

  public static void addListenerList(NetworkUpdateListener listener){
    mListenerList.add(listener);
  }

  public static void removeListenerList(NetworkUpdateListener listener){
    mListenerList.remove(listener);
  }

  public static void addNetworkChangeListener(INetworkChangeListener listener){
    mNetworkChangeListener.add(listener);
  }

  /**
   * Converts the stored int with NetworkTypeKt.getNetworkType, so before the first connected
   * broadcast it converts -1.
   */
  public static NetworkType currentNetworkType(){
    KLog.debug("magic", "mCurrentNetworkType=" + mCurrentNetworkType);
    return NetworkTypeKt.getNetworkType(mCurrentNetworkType.get());
  }

  /**
   * Repeated calls register nothing new, because registerNetWorkReceiver only creates a receiver
   * while the field is null.
   */
  public static void init(Context context) {
    registerNetWorkReceiver(context);
  }

  public static void unInit(Context context) {
    // The field is cleared here, so calling init after unInit registers the receiver again.
    if (sNetWorkBroadcastReceiver != null) {
      context.unregisterReceiver(sNetWorkBroadcastReceiver);
      sNetWorkBroadcastReceiver = null;
    }
  }

  /**
   * Returns true only when an active network exists and reports both available and connected; a
   * null context, or any throwable from the lookup, gives false.
   */
  public static boolean isNetworkAvailable(Context context) {
    if (context == null) {
      return false;
    }
    try {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

      NetworkInfo info = cm.getActiveNetworkInfo();
      return info != null && info.isAvailable() && info.isConnected();
    } catch (Throwable throwable) {
      KLog.info(TAG, "isNetworkAvailable failed!" + throwable);
    }
    return false;
  }

  @Deprecated
  public static boolean isNetworkAvailable2(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    Network[] networks = cm.getAllNetworks();
    if (networks == null || networks.length == 0) {
      return false;
    }
    for (Network network : networks) {
      NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
      if(capabilities != null) {
        if(capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)){
          return true;
        }
      }
    }
    return false;
  }

  private static void networkUpdate() {
    for (NetworkUpdateListener listener : mListenerList) {
      // Null entries, which the copy-on-write list accepts, are skipped.
      if (listener == null) {
        continue;
      }
      listener.networkUpdate();
    }
  }

  private static void networkTypeChange(Context ctx, Intent intent) {
    ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();
    // With no active network, or one that is not available, the stored type is left as it was and
    // no listener is told.
    if (info == null || !info.isAvailable()) {
      return;
    }
    int newType = info.getType();

    KLog.debug(TAG, "network hashcode:" + info.hashCode());
    // A network that is available but not connected is ignored in the same way.
    if (info.isConnected()) {
      KLog.debug(TAG, "network networkInfo.isConnected type:" + newType);

      int oldType = mCurrentNetworkType.get();
      // The first connected broadcast only records a baseline, so type-change listeners never
      // receive -1 as the old type.
      if (oldType == -1) {
        mCurrentNetworkType.set(newType);
        return;
      }
      // compareAndSet fails only if another thread changed the value since the read above, and it
      // also succeeds when old and new are equal, so listeners can receive the same type twice.
      // Example: stored 1, active network reports 0, listeners get getNetworkType(1) and
      // getNetworkType(0), and the stored value becomes 0.
      if (mCurrentNetworkType.compareAndSet(oldType, newType)) {
        KLog.info(TAG, "network notify listener oldType:" + oldType + ",newType:" + newType);
        for (INetworkChangeListener listener : mNetworkChangeListener){
          listener.networkChange(NetworkTypeKt.getNetworkType(oldType), NetworkTypeKt.getNetworkType(newType));
        }
      }
    }
  }

  /**
   * Synchronized so two concurrent init calls cannot both create and register a receiver. If
   * registerReceiver throws, the error is only logged and the field stays set, so later init calls
   * do not try again.
   */
  private static synchronized void registerNetWorkReceiver(Context context) {
    if (sNetWorkBroadcastReceiver == null) {
      sNetWorkBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
          KLog.debug(TAG, "onReceive ConnectivityManager.CONNECTIVITY_ACTION");
          // The stored type is updated before networkUpdate runs, so update listeners that call
          // currentNetworkType already see the new type.
          networkTypeChange(ctx, intent);
          networkUpdate();
          receiveTime = System.currentTimeMillis();
        }
      };
      try {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(sNetWorkBroadcastReceiver, filter);
      } catch (Throwable e) {
        KLog.d(TAG, "keep empty");
      }
    }
  }

  /**
   * 网络发生改变
   */
  public interface NetworkUpdateListener {
    void networkUpdate();
  }

  public interface INetworkChangeListener{
    void networkChange(NetworkType oldType, NetworkType newType);
  }

}
