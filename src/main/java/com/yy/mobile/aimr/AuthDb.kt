/*
 * Implements IAuthDbCore by keeping the latest account in AccountPref keys and each saved account
 * in an AccountInfo database table. The table is reached through DbCommand objects handed to
 * sendCommand. saveAccount writes the preferences synchronously, then queues the database write.
 * queryAllAccounts suspends until a queued query reports back, and lastLoginAccount rebuilds an
 * account from preferences alone.
 */
package com.yy.mobile.aimr

import com.duowan.basesdk.userapi.IAuthDbCore
import com.duowan.basesdk.userapi.LoginType
import com.duowan.basesdk.userapi.data.AccountInfo
import com.yy.android.sniper.annotation.sneak.DartsRegister
import com.yy.mobile.util.log.MLog
import com.garvato.core.db.AbstractBaseDb
import com.garvato.core.db.DbCommand
import java.sql.SQLException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

@DartsRegister(dependent = IAuthDbCore::class)
class AuthDb : AbstractBaseDb(), IAuthDbCore {

    companion object {
        const val TAG = "AuthDb"
    }

    override fun onEventBind() {}

    override fun onEventUnBind() {}

    override fun saveAccount(info: AccountInfo?) {
        // A null account, or a uid of 0 or below, is dropped before either store is touched.
        if (null == info || info.uid <= 0L) {
            return
        }
        val pref = AccountPref.instance()
        pref.putLong("uid", info.uid)
        pref.putBoolean("isNewUser", info.isNewUser)
        // Stored as the enum's name, or null when loginType is null; lastLoginAccount turns it
        // back with LoginType.invoke.
        pref.putString("loginType", info.loginType?.name)
        pref.putLong("loginTime", info.loginTime)
        pref.putString("avatar", info.avatar)
        pref.putString("nickName", info.nickName)

        // The preferences above are already written whatever this queued command does. Its
        // callbacks only log, so the caller learns nothing of a failed database write.
        sendCommand(object : DbCommand<Any?>() {
            @Throws(SQLException::class)
            override fun execute() {
                MLog.logPrintFormat(TAG, "saveAccount id:%s cur thread:%s", info.uid, Thread.currentThread())
                val dao = getDao(AccountInfo::class.java)
                dao.createOrUpdate(info)
            }

            override fun onFail(error: Throwable) {
                MLog.logErrorWithThrowable(TAG, "saveAccount onFail, uid:" + info.uid, error)
            }

            override fun onSucceed(result: Any?) {
                MLog.logInfo(TAG, "saveAccount onSucceed:")
            }
        })
    }

    override suspend fun queryAllAccounts(): List<AccountInfo>?  {
        // Bridges the callback API to a suspend call: onFail resumes the coroutine with the error,
        // and onSucceed resumes it with the list.
        return suspendCancellableCoroutine{
            continuation ->
            sendCommand(object : DbCommand<List<AccountInfo>?>() {
                @Throws(SQLException::class)
                override fun execute() {
                    val dao = getDao(AccountInfo::class.java)
                    val cur = Thread.currentThread()
                    MLog.logPrintFormat(TAG, "queryAllAccounts, cur thread:%s", cur)
                    // orderBy with false sorts by loginTime descending, so the latest login comes
                    // first.
                    val list: List<AccountInfo> = dao!!.queryBuilder().orderBy("loginTime", false).query()
                    result.value = list
                }

                override fun onFail(error: Throwable) {
                    MLog.logErrorWithThrowable(TAG, "queryAllAccounts failed: ", error)
                    continuation.resumeWithException(error)
                }

                override fun onSucceed(accounts: List<AccountInfo>?) {
                    MLog.logInfo(TAG, "queryAllAccounts succeeded size: " + accounts?.size)
                    // A null result becomes an empty mutable list, so success never yields null.
                    val result = accounts?.toMutableList() ?: mutableListOf()
                    continuation.resume(result)
                }
            })
        }
    }

    /**
     * Builds a new AccountInfo on every read, from the stored preference keys only and never from
     * the database.
     */
    override val lastLoginAccount: AccountInfo? get() {
        val account = AccountInfo()
        account.uid = AccountPref.instance().getLong("last_uid")
        val type = AccountPref.instance().getString("loginType") ?: return null
        // Returns null if getString returns null for "loginType".
        account.loginType = LoginType.invoke(type)
        account.loginTime = AccountPref.instance().getLong("loginTime")
        account.avatar = AccountPref.instance().getString("avatar")
        account.isNewUser = AccountPref.instance().getBoolean("isNewUser", false)
        account.nickName = AccountPref.instance().getString("nickName")
        return account
    }

    /**
     * Touches only the AccountPref file; database rows written by saveAccount remain.
     */
    override fun clearLastLoginAccount() {
        AccountPref.instance().clear()
    }
}
