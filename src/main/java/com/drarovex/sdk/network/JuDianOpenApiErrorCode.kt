package com.drarovex.sdk.network

/**
 * Error codes the SDK reports to WordSearchInfoCallback.onFailed (HTTP errors pass their status).
 */
class JuDianOpenApiErrorCode {
    val ERROR_AUTH = 1001
    val ERROR_NET = 1002
    val ERROR_API_REQUEST_TIMEOUT = 1003
    val ERROR_SSL_HANDSHAKE = 1004
    val ERROR_OTHER = 1005
}
