/*
 * Coroutine exception handler that kills the client with any uncaught exception, except while the
 * client is already closing, when the exception is dropped.
 */
package com.sydetia.uavpn

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class ControlClientExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val client: ControlClient
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Ignore error if is under closing
        if (!client.isClosing) {
            client.kill(exception)
        }
    }
}
