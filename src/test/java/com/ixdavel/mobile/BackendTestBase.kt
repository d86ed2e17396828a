package com.ixdavel.mobile

import android.provider.Settings
import com.ixdavel.mobile.StartApp.Companion.runLooper
import com.ixdavel.mobile.network.RetrofitClientInstance
import com.ixdavel.mobile.stub.BackendStub
import com.ixdavel.mobile.ui.base.MyApp
import org.junit.After
import org.junit.Before

/** What every flow test starts from: the backend stand-in on a free port, the app pointed at it, the till's device id. */
abstract class BackendTestBase {
    lateinit var stub: BackendStub
    val db get() = MyApp.ourInstance.appDatabase

    @Before fun startStub() {
        stub = BackendStub.start(0)
        System.setProperty("backend.url", stub.baseUrl())
        RetrofitClientInstance.retrofit = null
        Settings.Secure.putString(MyApp.ourInstance.contentResolver, Settings.Secure.ANDROID_ID, "till-0001")
    }

    @After fun stopStub() = stub.stop()

    /** Runs the looper until done holds, for at most 15 s. */
    fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) runLooper(100)
    }
}
