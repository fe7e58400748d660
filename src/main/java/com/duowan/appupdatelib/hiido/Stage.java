/*
 * Stage numbers 0 to 5 in the order an update run passes them, from idle to finished; getters
 * exist only for the merge and finished stages.
 */
package com.duowan.appupdatelib.hiido;

/**
 * Stages of an update run, as the statistics record them.
 */
public class Stage {
    public static final int stageIdle = 0;
    public static final int stageChecked = 1;
    public static final int stageDownloading = 2;
    public static final int stageMerge = 3;
    public static final int stageInstalling = 4;
    public static final int stageFinished = 5;

    public static int getStageMerge() {
        return stageMerge;
    }

    public static int getStageFinished() {
        return stageFinished;
    }
}
