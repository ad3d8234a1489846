/*
 * Robolectric tests that drive the launcher activity through the contents list: opening a season
 * card, opening a title's story, the rows and footnotes built from a story body, the footnote
 * snackbar, continue reading, and back navigation. Each test gets its own activity from launch().
 * The helpers from Screens.kt poll the main looper, because the app loads rows from the database
 * off that looper. The assertions compare shown texts, spans and drawables with the rows in the
 * app's database.
 */
package ir.meldador.book.haj

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import ir.meldador.book.haj.activity.StoryActivity
import ir.meldador.book.haj.adapter.StoryAdapter
import ir.meldador.book.haj.database.DatabaseCopier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    /**
     * The activity is built in the constructor, so JUnit's new instance per test gives each test a
     * fresh one.
     */
    private val main = launch()

    private fun list() = main.findViewById<RecyclerView>(R.id.book_list_rec)

    /**
     * The first rows() call waits until the contents are bound, so the click lands on a laid-out
     * card. The second waits until the season's titles have replaced them.
     */
    private fun openSeason(position: Int): List<List<String>> {
        rows(list())
        list().getChildAt(position).performClick()
        idle()
        return rows(list())
    }

    @Test
    fun aSeasonCardListsItsTitlesInOrderWithStars() {
        assertEquals(listOf(listOf("آمادگی برای سفر"), listOf("خداحافظی")), openSeason(0))
        assertEquals("آغاز سفر", main.title)
        val star = list().getChildAt(0).findViewById<ImageView>(R.id.star)
        // R.drawable.star is the unstarred icon; a favourite shows ic_star, as
        // SearchAndFavouritesTest shows.
        assertEquals(R.drawable.star, shadowOf(star.drawable).createdFromResId)
    }

    @Test
    fun aSeasonWithABlankNameIsTitledByItsNumber() {
        assertEquals(listOf(listOf("بازگشت")), openSeason(2))
        // The third card shows only its number, so the screen title falls back to "3".
        assertEquals("3", main.title)
    }

    @Test
    fun aTitleOpensItsStory() {
        openSeason(0)
        list().getChildAt(0).performClick()
        val intent = shadowOf(main).nextStartedActivity
        // rowId carries the title text, not a numeric id.
        assertEquals("آمادگی برای سفر", intent.getStringExtra("rowId"))
        val story = start(intent)
        val list = storyList(story)
        val header = storyText(list, 0)
        assertEquals("آمادگی برای سفر", header.text.toString())
        // Masking with CENTER_HORIZONTAL checks only the horizontal part of the header's gravity.
        assertEquals(Gravity.CENTER_HORIZONTAL, header.gravity and Gravity.CENTER_HORIZONTAL)
        assertTrue(storyText(list, 1).text.startsWith("روزهای آمادگی"))
        val picture = list.getChildAt(2).findViewById<ImageView>(R.id.story_image)
        // The picture is set asynchronously, so the test waits until a drawable appears.
        idleUntil { picture.drawable != null }
        val toolbar = story.findViewById<Toolbar>(R.id.toolbar)
        // The toolbar stays blank until the list is touched. After scrolling to row 8, a single
        // ACTION_DOWN at (5, 5) sets the toolbar title to the story's title.
        assertEquals("", toolbar.title)

        list.scrollToPosition(8)
        idle()
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        assertEquals("آمادگی برای سفر", toolbar.title)
    }

    @Test
    fun aStoryBodyBecomesHeaderTextPictureAndFootnoteRows() {
        val adapter = storyList(openStory(main, "آمادگی برای سفر")).adapter as StoryAdapter
        // For this story, sType 2 marks the header and the footnote-heading row, 1 marks the
        // picture and 0 marks text.
        assertEquals(listOf(2, 0, 1, 0, 0, 0, 0, 0, 2, 0, 0), adapter.data.map { it.sType })
        assertEquals("p1.png", adapter.data[2].text)
        assertTrue(adapter.data[8].text.endsWith("پاورقی ها:"))
        // comment maps each footnote number to its note and keeps the notes in order; isComment is
        // true once any note exists.
        assertEquals(linkedMapOf("1" to "کاروان: گروهی از مسافران که با هم سفر می کنند.", "2" to "بدرقه: همراهی مسافر هنگام رفتن."), adapter.comment)
        assertTrue(adapter.isComment)

        val plain = storyList(openStory(main, "خداحافظی")).adapter as StoryAdapter
        assertEquals(listOf(2, 0, 0, 0), plain.data.map { it.sType })
        assertFalse(plain.isComment)

        // The DAO's blocking queries run on a worker thread, and join waits for the update before
        // the story is reopened.
        thread {
            val dao = DatabaseCopier().roomDataBase.bookDao
            dao.update(dao.findBookByTitle("خداحافظی").apply { bodyText = "tبدرود[1] و [2] و [باز#c1=\n\nبی کلید\n" })
        }.join()
        val odd = storyList(openStory(main, "خداحافظی"))
        // With this body, only "1" becomes a note key, with empty text, and only [1] gets a
        // ClickableSpan.
        assertEquals(linkedMapOf("1" to ""), (odd.adapter as StoryAdapter).comment)
        assertEquals(listOf("[1]"), marked(storyText(odd, 1).text as Spanned, ClickableSpan::class.java))
    }

    @Test
    fun aFootnoteMarkShowsItsNoteInASnackbar() {
        val story = openStory(main, "ورود به مدینه")
        val text = storyText(storyList(story), 1)
        val spanned = text.text as Spanned
        val marks = spanned.getSpans(0, spanned.length, ClickableSpan::class.java)
        assertEquals(listOf("[1]", "[2]"), marked(spanned, ClickableSpan::class.java))

        // marks[1] spans [2]. Its click shows that note in a snackbar, which exists only after the
        // looper runs.
        marks[1].onClick(text)
        idleUntil { story.findViewById<TextView>(R.id.snackbar_text) != null }
        assertEquals("سحرگاه: پیش از برآمدن آفتاب.", story.findViewById<TextView>(R.id.snackbar_text).text.toString())
        assertEquals("فهمیدم", story.findViewById<TextView>(R.id.snackbar_action).text.toString())
    }

    @Test
    fun continueReadingOpensTheStoryLeftWithBack() {
        val nav = main.findViewById<NavigationView>(R.id.nav_view)
        nav.menu.performIdentifierAction(R.id.continue_reading, 0)
        // Before any story has been left, continue reading only shows this toast.
        assertEquals("آخرین مطالعه ای موجود نیست!", ShadowToast.getTextOfLatestToast())

        val story = openStory(main, "زیارت")
        // Leaving the story with back is what lets continue reading reopen it.
        story.onBackPressed()
        assertTrue(story.isFinishing)
        nav.menu.performIdentifierAction(R.id.continue_reading, 0)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(StoryActivity::class.java.name, intent.component!!.className)
        assertEquals("زیارت", intent.getStringExtra("rowId"))
    }

    @Test
    fun backClosesTheDrawerThenReturnsToTheContentsThenLeaves() {
        openSeason(1)
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        main.onBackPressed()
        // The drawer slides shut as it is drawn, and Robolectric draws nothing by itself.
        val frame = Canvas(Bitmap.createBitmap(drawer.width, drawer.height, Bitmap.Config.ARGB_8888))
        // Fifty 20 ms steps give the drawer's closing animation a simulated second of frames.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            main.window.decorView.draw(frame)
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        // The first back only closed the drawer, so the season is still shown.
        assertEquals("مدینه", main.title)

        main.onBackPressed()
        idle()
        // The second back returns to the three season cards without finishing the activity.
        assertEquals(3, rows(list()).size)
        assertEquals("فهرست", main.title)
        assertFalse(main.isFinishing)

        main.onBackPressed()
        // From the contents, a third back finishes the activity.
        assertTrue(main.isFinishing)
    }
}
