/*
 * Defers a two-string file operation on DiskClearFacade, either removing, adding or
 * compat-removing a file, chosen by kind when run() executes.
 */
package com.yy.mobile.disk;

public final class DiskClearTask implements Runnable {

    public final String text;
    public final String extra;

    public final int kind;   //0:removeFile 1:addFile 2:removeCompatFile

    public DiskClearTask(String text, String extra, int kind) {
        this.kind = kind;
        this.text = text;
        this.extra = extra;
    }

    @Override
    public final void run() {
        final String text = this.text;  // hoist field access
        final String extra = this.extra;  // hoist field access
        // Only 0 and 1 are matched; every other kind, not just 2, runs the compat removal.
        switch (this.kind) {
            case 0:
                DiskClearFacade.removeFile(text, extra);
                break;
            case 1:
                DiskClearFacade.addFile(text, extra);
                break;
            default:
                DiskClearFacade.removeCompatFile(text, extra);
                break;
        }
    }
}
