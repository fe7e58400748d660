/*
 * Login kinds; invoke matches a name exactly and case-sensitively, falling back to None.
 */
package com.duowan.basesdk.userapi

enum class LoginType {
    None , Phone , Credit;
    companion object {
        @JvmStatic
        fun invoke(name : String) : LoginType {
            return values().find { it.name == name} ?: None
        }
    }
}
