package com.yy.hiidostatis.api;

/** Supplies the logged-in uid to the statistics client. */
public interface OnStatisListener {
    long getCurrentUid();
}
