package com.ixdavel.mobile.ui

import com.ixdavel.mobile.R
import com.ixdavel.mobile.StartApp
import com.ixdavel.mobile.stub.BackendStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private lateinit var stub: BackendStub

    @Before
    fun startBackend() {
        stub = BackendStub.start(0)
        System.setProperty("backend.url", stub.baseUrl())
    }

    @After
    fun stopBackend() = stub.stop()

    @Test
    fun firstStartGoesFromSplashToLogin() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val seen = mutableListOf<Int>()
        // NavController calls a new listener at once with any current destination, so splash is
        // caught even if the graph is already on it after create.
        controller.get().navController.addOnDestinationChangedListener { _, destination, _ -> seen += destination.id }
        controller.start().resume().visible()
        StartApp.runLooper(3000)
        assertEquals(listOf(R.id.splash, R.id.login), seen)
    }
}
