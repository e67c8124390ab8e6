/*
 * Hosts the VPN connection: a connect intent starts a new ControlClient, any other intent stops
 * the service, and destruction kills the client.
 */
package com.sydetia.uavpn

import android.content.Intent
import android.net.VpnService

class SstpVpnService : VpnService() {
    private var controlClient: ControlClient? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Drops any earlier client before acting, so at most one is held.
        controlClient?.kill(null)
        controlClient = null
        if (intent?.action == VpnAction.ACTION_CONNECT.value) {
            controlClient = ControlClient(this).also { it.run() }
        } else {
            stopSelf()
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        controlClient?.kill(null)
        controlClient = null
        super.onDestroy()
    }
}
