package com.yy.pushsvc.base;

/** Tells a repeating pool task when its result means it may stop. */
public interface PushTaskCondition {
    boolean isTaskComplete(Object result);
}
