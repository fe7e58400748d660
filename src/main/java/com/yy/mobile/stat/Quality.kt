/*
 * Quality categories; each carries the code string sent as cid_parm with a report.
 */
package com.yy.mobile.stat

enum class Quality(val type:String) {
    //登录质量
    LOGIN("loginquality"),
    //启动质量
    BOOT("bootquality"),
    //应用流量消耗
    FLOW_CONSUME("yyflowconsume"),

    //应用重复请求
    REPEAT_REQ("yyrepeatreq"),

    //应用流量消耗size
    FLOW_CONSUME_SIZE("yyflowconsumesize")
}
