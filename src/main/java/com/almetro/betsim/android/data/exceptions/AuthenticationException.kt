/*
 * Wraps an authentication failure in a reason code, an optional auth type and an underlying
 * exception. That exception becomes the cause, and its message becomes this exception's message,
 * or an empty string when there is none.
 */
package com.almetro.betsim.android.data.exceptions

import com.almetro.betsim.android.lib.user.UserAccount

class AuthenticationException(
    var code: Code,
    val authType: UserAccount.AuthType? = null,
    var exception: Exception? = null
) : Exception(exception?.message ?: "", exception) {

    enum class Code {
        NULL_POINTER,
        API_EXCEPTION,
        CANCELED,
        CODE_EMAIL_EXISTS_IN_ANOTHER_ACCOUNT,
        CODE_ACCOUNT_DISABLED,
        USER_NOT_EXISTS,
        INSTANCE_ID_EXISTS,
        NETWORK_ERROR,
        UNKNOWN
    }
}
