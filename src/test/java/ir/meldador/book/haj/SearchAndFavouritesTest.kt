/*
 * Robolectric tests for the toolbar search and the star button. Each search installs a new
 * adapter, and the query travels into the opened story as a highlight. Starring a title writes
 * isFav through the DAO, and the favourites screen and a later season list both read it back.
 * Database checks run on a worker thread that is joined before the assertions.
 */
package ir.meldador.book.haj

import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import ir.meldador.book.haj.database.DatabaseCopier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class SearchAndFavouritesTest {
    private val main = launch()

    private fun list() = main.findViewById<RecyclerView>(R.id.book_list_rec)

    private fun searchView() =
        main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.bar_search).actionView as SearchView

    private fun type(query: String): List<List<String>> {
        val before = list().adapter
        searchView().setQuery(query, false)
        // Each query installs a new adapter, so a change of adapter identity, rather than a row
        // count, shows the search has finished.
        idleUntil { list().adapter !== before }
        return rows(list())
    }

    private fun favourites(): List<String> {
        var titles = emptyList<String>()
        thread { titles = DatabaseCopier().roomDataBase.bookDao.findFavorites(true).map { it.title } }.join()
        return titles
    }

    private fun star(row: Int) = list().getChildAt(row).findViewById<ImageView>(R.id.star)

    private fun starIcon(row: Int) = shadowOf(star(row).drawable).createdFromResId

    @Test
    fun searchListsMatchingTitlesAndHighlightsTheQueryInTheStory() {
        rows(list())
        val first = DatabaseCopier().roomDataBase
        searchView().findViewById<View>(R.id.search_button).performClick()
        idle()
        assertEquals("جستوجو", main.title)
        // The search screen starts by listing all five titles.
        assertEquals(5, rows(list()).size)

        assertEquals(listOf(listOf("ورود به مدینه", "2"), listOf("زیارت", "2")), type("مدینه"))
        // A database instance taken before the search is closed by it, so later access must go
        // through DatabaseCopier again.
        assertFalse(first.isOpen)
        // An empty query restores the full list of five.
        assertEquals(5, type("").size)
        type("کاروان")
        list().getChildAt(0).performClick()

        val intent = shadowOf(main).nextStartedActivity
        // The query rides along as the search extra.
        assertEquals("کاروان", intent.getStringExtra("search"))
        val text = storyText(storyList(start(intent)), 3).text as Spanned
        // Only the query text in the body row carries a BackgroundColorSpan.
        assertEquals(listOf("کاروان"), marked(text, BackgroundColorSpan::class.java))
    }

    @Test
    fun aStarMarksAFavouriteThatTheFavouritesListOpens() {
        rows(list())
        // This opens the second season, then stars its second title.
        list().getChildAt(1).performClick()
        idle()
        rows(list())
        star(1).performClick()
        // The icon turns to ic_star only after the write completes off the main thread.
        idleUntil { starIcon(1) == R.drawable.ic_star }
        assertEquals(listOf("زیارت"), favourites())

        val nav = main.findViewById<NavigationView>(R.id.nav_view)
        nav.menu.performIdentifierAction(R.id.nav_fav, 0)
        idle()
        assertEquals("علاقه مندی ها", main.title)
        assertEquals(listOf(listOf("زیارت")), rows(list()))
        assertEquals(R.drawable.ic_star, starIcon(0))
        list().getChildAt(0).performClick()
        assertEquals("زیارت", shadowOf(main).nextStartedActivity.getStringExtra("rowId"))

        // Back from favourites returns to the season list, which rereads isFav and still shows the
        // star.
        main.onBackPressed()
        idle()
        rows(list())
        assertEquals(R.drawable.ic_star, starIcon(1))
        star(1).performClick()
        // Unstarring reverts the icon and clears isFav, so no favourites remain.
        idleUntil { starIcon(1) == R.drawable.star }
        assertEquals(emptyList<String>(), favourites())
    }
}
