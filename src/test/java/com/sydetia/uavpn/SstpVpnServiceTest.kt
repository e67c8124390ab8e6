/*
 * Runs SstpVpnService under Robolectric against a local VpnServerStandIn. connect puts that
 * server's host and port into the default preferences, and send delivers the dashboard's start
 * intent to a single service controller. Each test waits with idleUntil until the server has
 * counted call connects or the service has stopped itself.
 */
package com.sydetia.uavpn

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import standin.VpnServerStandIn

@RunWith(RobolectricTestRunner::class)
class SstpVpnServiceTest {
    private lateinit var server: VpnServerStandIn
    private val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).create()
    /**
     * This stays null until the first send. Later sends reuse it, so a disconnect reaches the same
     * service instance that connected.
     */
    private var service: ServiceController<SstpVpnService>? = null

    @After
    fun tearDown() {
        dashboard.destroy()
        server.stop()
    }

    // Starts the service with the intent that the dashboard sends for the action
    private fun send(action: VpnAction): SstpVpnService {
        dashboard.get().startVpnService(action)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        service = service?.withIntent(intent) ?: Robolectric.buildService(SstpVpnService::class.java, intent).create()
        return service!!.startCommand(0, 1).get()
    }

    private fun connect(status: String = "200 OK", host: String = "vpn1.vpn-service.example"): SstpVpnService {
        // Port 0 binds a free port, which is why SSL_PORT must be taken from server.port.
        server = VpnServerStandIn(0, status)
        prefs().edit().putString("HOST", host).putString("SSL_PORT", server.port.toString()).apply()
        return send(VpnAction.ACTION_CONNECT)
    }

    @Test
    fun connectReconnectsAfterADropAndNotAfterADisconnect() {
        val vpn = connect()
        idleUntil { server.callConnects.get() == 1 }
        server.dropConnections()
        // Closing the server side makes the client dial again, and a second counted call connect
        // shows that it reconnected.
        idleUntil { server.callConnects.get() == 2 }

        send(VpnAction.ACTION_DISCONNECT)
        // This gives any reconnect time to reach the server before the count is checked.
        Thread.sleep(1000)
        assertEquals(2, server.callConnects.get())
        assertEquals(true, shadowOf(vpn).isStoppedBySelf)
    }

    @Test
    fun refusedCallConnectKillsTheClient() {
        // The server counts only a 200 answer, so with 503 the count stays at zero and the service
        // has to stop itself.
        val vpn = connect("503 Service Unavailable")
        idleUntil { shadowOf(vpn).isStoppedBySelf }
        assertEquals(0, server.callConnects.get())
    }

    @Test
    fun certificateForAnotherNameIsRefused() {
        val vpn = connect(host = "vpn2.vpn-service.example")
        idleUntil { shadowOf(vpn).isStoppedBySelf }
        assertEquals(0, server.callConnects.get())
    }
}
