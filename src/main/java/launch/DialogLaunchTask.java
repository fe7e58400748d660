/*
 * Defers showing a React Native dialog: the launcher and a kind code are captured when the task is
 * built, and run later opens the launcher either as a centered pop window or as a half window.
 */
package launch;

import com.duowan.companion.reactnative.route.CenterPopWindowService;
import com.duowan.companion.reactnative.route.HalfWindowService;
import com.yy.mobile.reactnative.ui.launchers.YYRnDialogLauncher;

public final class DialogLaunchTask implements Runnable {
    /**
     * Zero selects the centered pop window; every other value, negatives included, selects the
     * half window.
     */
    public final int kind;

    public final YYRnDialogLauncher launcher;

    public DialogLaunchTask(YYRnDialogLauncher launcher, int kind) {
        this.kind = kind;
        this.launcher = launcher;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                CenterPopWindowService.showDialog(launcher);
                return;
            default:
                HalfWindowService.showDialog(launcher);
                return;
        }
    }
}
