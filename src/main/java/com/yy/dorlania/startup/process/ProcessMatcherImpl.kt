/*
 * Matches target process lists against the current process name, which is read lazily once; an
 * empty list matches every process.
 */
package com.yy.dorlania.startup.process

import com.yy.dorlania.startup.utils.ProcessUtils

object ProcessMatcherImpl : IProcessMatcher {
/*当前进程名，首次使用时获取，获取失败时为空字符串*/
    private val currentProcess:String by lazy {
        try{
            ProcessUtils.getCurrentProcessName() ?: ""
        }catch (e:Throwable){
            e.printStackTrace()
            ""
        }
    }

    override fun matches(target: List<String>): Boolean {
        return target.isEmpty() || target.contains(currentProcess)
    }
}
