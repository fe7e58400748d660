package com.yy.dorlania.startup.process

/*
* 进程匹配
* */
fun interface IProcessMatcher {
/*
* 匹配
* @param target 目标进程名
* @return 是否匹配
* */
    fun matches(target:List<String>):Boolean
}
