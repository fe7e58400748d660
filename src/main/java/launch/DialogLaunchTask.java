package launch;

import com.duowan.companion.reactnative.route.CenterPopWindowService;
import com.duowan.companion.reactnative.route.HalfWindowService;
import com.yy.mobile.reactnative.ui.launchers.YYRnDialogLauncher;

public final class DialogLaunchTask implements Runnable {
    public final int kind;

    public final YYRnDialogLauncher launcher;

    public DialogLaunchTask(YYRnDialogLauncher yYRnDialogLauncher, int i) {
        this.kind = i;
        this.launcher = yYRnDialogLauncher;
    }

    @Override
    public final void run() {
        int i = this.kind;
        YYRnDialogLauncher yYRnDialogLauncher = this.launcher;
        switch (i) {
            case 0:
                CenterPopWindowService.showDialog(yYRnDialogLauncher);
                return;
            default:
                HalfWindowService.showDialog(yYRnDialogLauncher);
                return;
        }
    }
}
