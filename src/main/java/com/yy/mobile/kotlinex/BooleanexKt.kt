package com.yy.mobile.kotlinex

/**
 * 若 Boolean 为 null，则该 Boolean 扩展后也为 null 表示什么都没做。
 *
 * 若 Boolean 不为 null 则执行相应的回调然后返回相应的结果。
 */

@Booleanex
fun <T> Boolean?.whenTrue(block: () -> T?): T? = if (this == true) block.invoke() else null

/**
 * A null receiver runs neither block and returns null, so a null result cannot tell null input
 * from a block that returned null.
 */
@Booleanex
fun <T> Boolean?.whenTrueOrElse(block: () -> T?, elseBlock: () -> T?): T? = if (this != null) if (this) block.invoke() else elseBlock.invoke() else null

@Booleanex
fun <T> Boolean?.whenFalse(block: () -> T?): T? = if (this != null) if (this) null else block.invoke() else null
