/*
 * Contract for stored login accounts: the last logged-in account, saving one, clearing the last
 * one, and a suspending query of all of them.
 */
package com.duowan.basesdk.userapi

import com.duowan.basesdk.annotation.ImplementationInfo
import com.duowan.basesdk.userapi.data.AccountInfo

@ImplementationInfo(implClassName = "AuthDb", pluginName = "login")
interface IAuthDbCore {

    val lastLoginAccount: AccountInfo?

    fun saveAccount(info: AccountInfo?)

    suspend fun queryAllAccounts(): List<AccountInfo>?

    fun clearLastLoginAccount()
}
