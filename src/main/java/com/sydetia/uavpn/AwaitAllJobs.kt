package com.sydetia.uavpn

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class AwaitAllJobs(
    private val client: ControlClient
) : suspend (CoroutineScope) -> Boolean {

    // Polls until every job of the client has completed
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        while (true) {
            // This is also true when no control job was ever launched; callers bound the loop with
            // a timeout.
            if (client.isAllJobCompleted()) return true
            delay(1)
        }
    }
}
