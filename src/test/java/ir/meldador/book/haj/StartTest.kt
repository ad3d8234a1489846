/*
 * Checks the first screen after launch: the app's App class is in use, and the contents list has
 * one card per season. It also checks the toolbar title, the database file, the default locale and
 * the visible search item.
 */
package ir.meldador.book.haj

import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /** The README's start command runs this test alone: it prints what the first screen shows. */
    @Test
    fun startOpensTheContentsOneCardPerSeason() {
        val activity = launch()
        assertTrue(activity.application is App)
        val list = activity.findViewById<RecyclerView>(R.id.book_list_rec)
        val rows = rows(list)
        println("title: ${activity.title}")
        rows.forEach { println("row: ${it.joinToString(" ")}") }

        assertEquals("فهرست", activity.findViewById<Toolbar>(R.id.toolbar).title)
        // The third card has a number and no visible name.
        assertEquals(listOf(listOf("1", "آغاز سفر"), listOf("2", "مدینه"), listOf("3")), rows)
        assertTrue(activity.getDatabasePath("database.db").exists())
        // The app sets the default locale to fa while starting.
        assertEquals("fa", Locale.getDefault().language)
        assertTrue(activity.findViewById<DrawerLayout>(R.id.drawer_layout) != null)
        assertTrue(activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.bar_search).isVisible)
    }
}
