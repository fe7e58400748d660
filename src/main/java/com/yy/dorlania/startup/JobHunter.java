/*
 * Declares one lookup that returns scheduler tasks; finding them may fail with reflective lookup,
 * access, invocation or instantiation exceptions.
 */
package com.yy.dorlania.startup;

import com.yy.luoxi.startup.ISchedulerTask;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public interface JobHunter {

    List<ISchedulerTask> findSchedulerTasks() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException;

}
