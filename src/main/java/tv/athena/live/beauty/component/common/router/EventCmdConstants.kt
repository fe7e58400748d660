/*
 * Integer command codes that EventRouter uses as keys to route module events.
 */
package tv.athena.live.beauty.component.common.router

/**
 * 模块事件命令号
 */
const val CMD_2000 = 2000
const val CMD_2001 = 2001
const val CMD_2002 = 2002

const val CMD_3000 = 3000
