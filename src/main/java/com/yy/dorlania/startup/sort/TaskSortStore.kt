package com.yy.dorlania.startup.sort

import com.yy.luoxi.startup.ISchedulerTask

/*
 * 排序信息
 * @param result 排序结果集合
 * @param taskMap 任务map,key任务className，value task 对象
 * @param taskChildMap 任务依赖图lookup key task class name
*/
data class TaskSortStore constructor(
    val result: MutableList<ISchedulerTask>,
    val taskMap: Map<String, ISchedulerTask>,
    val taskChildMap: Map<String, List<String>>,

    )
