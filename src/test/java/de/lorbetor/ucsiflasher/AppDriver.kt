package de.lorbetor.ucsiflasher

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.time.Duration

/** Drives the app as its user does: launched, then through its screens, the main looper turning. */
object AppDriver {

    fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Turns the main looper, 20 ms of its clock at a time, until the condition holds (20 s at most). */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.nanoTime() + 20_000_000_000
        while (!condition()) {
            check(System.nanoTime() < end) { "timed out" }
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    /** A listener of any of the app's listener interfaces that adds each call, by name and arguments, to [calls]. */
    inline fun <reified T> recorder(calls: MutableList<Pair<String, List<Any?>>>): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            calls += method.name to args.orEmpty().toList()
            null
        } as T

    fun screen(activity: MainActivity): View? =
        activity.supportFragmentManager.findFragmentById(R.id.container)?.view

    /** Taps "load firmware" and waits for the version list to fill. */
    fun openVersionList(activity: MainActivity): RecyclerView {
        screen(activity)!!.findViewById<View>(R.id.buttonLoadFirmware).performClick()
        var list: RecyclerView? = null
        waitUntil {
            list = screen(activity)?.findViewById(R.id.listView)
            (list?.adapter?.itemCount ?: 0) > 0 && list!!.findViewHolderForAdapterPosition(0) != null
        }
        return list!!
    }

    /** Taps the row at [position] and waits for the flasher screen to show the update button. */
    fun download(activity: MainActivity, position: Int): View {
        openVersionList(activity).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        waitUntil { screen(activity)?.findViewById<View>(R.id.buttonUpdate)?.visibility == View.VISIBLE }
        return screen(activity)!!
    }
}
