/*
 * One shared Unit Success for results without a value, exposed to Java through ResultKt.
 */
@file:JvmName("ResultKt")

package tv.athena.live.beauty.core.bean

val ResultSuccessWithoutValue = Result.Success(Unit)
