/*
 * Suspends until the client's control job finishes, checking every 100 ms and leaving early once
 * the scope is cancelled.
 */
package com.sydetia.uavpn

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal class AwaitControlJob(
    private val client: ControlClient
) : suspend (CoroutineScope) -> Unit {

    // Waits until the control job has finished
    override suspend fun invoke(scope: CoroutineScope) {
        // A null jobControl makes the comparison false, so the loop ends at once when there is no
        // control job.
        while (scope.isActive && client.jobControl?.isCompleted == false) {
            delay(100)
        }
    }
}
