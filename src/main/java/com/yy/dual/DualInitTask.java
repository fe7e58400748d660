/*
 * Runnable that performs one of two initializations, chosen by taskType: 0 creates
 * DualInitManager, and any other value initializes crash reporting, both using the stored context
 * and flag.
 */
package com.yy.dual;

import android.content.Context;

import com.yy.sdk.crashreport.CrashReport;

public final class DualInitTask implements Runnable {
  public final int taskType;
  public final Context context;
  public final boolean enabled;

  public DualInitTask(Context context, boolean enabled, int taskType) {
    this.taskType = taskType;
    this.context = context;
    this.enabled = enabled;
  }

  @Override
  public final void run() {
    switch (this.taskType) {
      case 0:
        DualInitManager.create(this.context, this.enabled);
        break;
      default:
        CrashReport.initialize(this.context, this.enabled);
    }

  }
}
