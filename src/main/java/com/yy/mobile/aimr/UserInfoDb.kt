/*
 * Stores and loads UserInfo rows by sending DbCommand objects to the AbstractBaseDb base class,
 * and is registered as the IUserDbCore implementation. saveDetailUserInfo does not wait and only
 * logs the outcome. queryDetailUserInfo suspends the caller until the command's onSucceed or
 * onFail resumes it with the row or the error.
 */
package com.yy.mobile.aimr

import com.duowan.basesdk.userapi.IUserDbCore
import com.duowan.basesdk.userapi.data.UserInfo
import com.yy.android.sniper.annotation.sneak.DartsRegister
import com.yy.mobile.util.log.MLog
import com.garvato.core.db.AbstractBaseDb
import com.garvato.core.db.DbCommand
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

@DartsRegister(dependent = IUserDbCore::class)
class UserInfoDb : AbstractBaseDb(), IUserDbCore {
    companion object {
        const val TAG = "UserInfoDb"
    }

    override fun onEventUnBind() {
    }

    override fun onEventBind() {
    }

    /**
     * Null input and uids of zero or below are dropped silently. Otherwise createOrUpdate writes
     * the row by its id, inserting it or replacing an existing row.
     */
    override fun saveDetailUserInfo(userInfo: UserInfo?) {
        if (userInfo != null && userInfo.uid > 0) {
            sendCommand(object : DbCommand<Any?>() {
                override fun execute() {
                    val userInfoDao = getDao(
                        UserInfo::class.java
                    )
                    val userInfo1 = userInfoDao.queryForId(userInfo.uid)
                    userInfoDao.createOrUpdate(userInfo)
                }

                override fun onSucceed(result: Any?) {
                    MLog.logInfo(TAG, "saveDetailUserInfo onSucceed, uid:${userInfo.uid}")
                }

                override fun onFail(e: Throwable) {
                    MLog.logErrorWithThrowable(
                        TAG,
                        "saveDetailUserInfo onFail, uid:${userInfo.uid}",
                        e
                    )
                }
            })
        }
    }

    /**
     * A userId of zero or below resumes at once with null without reaching the database. For
     * example, -1 gives null, and a positive id with no stored row also yields null from
     * queryForId.
     */
    override suspend fun queryDetailUserInfo(userId: Long) =
        suspendCancellableCoroutine<UserInfo?> { continuation ->
            if (userId > 0) {
                // The command is not linked to the continuation, so cancelling the caller does not
                // stop the query; a resume after cancellation is ignored by the cancellable
                // continuation.
                val command: DbCommand<UserInfo?> = object : DbCommand<UserInfo?>() {
                    override fun execute() {
                        val userInfoDao = getDao(UserInfo::class.java)
                        MLog.logInfo(TAG, "queryDetailUserInfo userId $userId")
                        val entity = userInfoDao.queryForId(userId)
                        result.value = entity
                    }

                    override fun onSucceed(entity: UserInfo?) {
                        MLog.logInfo(TAG, "queryDetailUserInfo onSucceed obj:$entity")
                        continuation.resume(entity)
                    }

                    override fun onFail(e: Throwable) {
                        MLog.logErrorWithThrowable(TAG, "queryDetailUserInfo onFail :$userId", e)
                        // The database error is rethrown to the suspended caller.
                        continuation.resumeWithException(e)
                    }
                }
                sendCommand(command)
            } else {
                continuation.resume(null)
            }
        }
}
