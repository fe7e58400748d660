package com.yy.hiidostatis.defs.listener;

/** Adds the app's own fields to the statistics records of one act. */
public interface ActAdditionListener {
}
