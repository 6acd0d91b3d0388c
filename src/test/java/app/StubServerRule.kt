package app

import co.tarly.uthly.R
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import stubs.StubServer
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.BindException
import java.net.URI
import java.nio.file.Paths

/**
 * The server stand-in started in-process at the app's base_url, from the seed, with RxJava's schedulers
 * run in place so that each server call completes within the call that makes it.
 */
class StubServerRule : ExternalResource() {

    lateinit var server: StubServer

    /** Waits while another run on this machine holds the port. */
    fun start() {
        val port = URI(RuntimeEnvironment.getApplication().getString(R.string.base_url)).port
        // Ten minutes (600,000 ms) of retries every 200 ms. After that the BindException is thrown
        // to the test.
        val deadline = System.currentTimeMillis() + 600_000
        while (true) {
            try {
                server = StubServer.start(port, Paths.get("stubs/seed.json"))
                return
            } catch (e: BindException) {
                if (System.currentTimeMillis() > deadline) throw e
                Thread.sleep(200)
            }
        }
    }

    /** The server's request log (the lines it prints) while [action] runs. */
    fun requestsDuring(action: () -> Unit): String {
        val out = ByteArrayOutputStream()
        val stdout = System.out
        // Autoflush makes each printed log line reach the buffer. The finally block puts
        // System.out back even if the action throws.
        System.setOut(PrintStream(out, true))
        try {
            action()
        } finally {
            System.setOut(stdout)
        }
        return out.toString()
    }

    override fun before() {
        // Trampoline runs io and main-thread work on the calling thread. after() resets both
        // handlers.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        start()
    }

    override fun after() {
        server.stop()
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }
}
