/*
 * Settings switch whose setters do nothing and whose isOpen always reports false.
 */
package com.yy.mobile.host.recordcase

/**
 * 录制器案例 设置
 */
object RecordCaseSetting{


    fun setOpen(isOpen: Boolean){}

    fun isOpen():Boolean{
        return false
    }

    fun reset(){

    }
}
