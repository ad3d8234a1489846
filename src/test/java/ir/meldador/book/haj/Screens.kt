/*
 * Shared Robolectric helpers for the UI tests. They start activities the way the system would,
 * poll the main looper until lists filled from the database are bound, and read back the texts and
 * spans the rows show. idleUntil is the one wait, and storyList, rows and the tests all build on
 * it.
 */
package ir.meldador.book.haj

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.meldador.book.haj.activity.StoryActivity
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until [done] holds; the app's coroutines query the database off it. */
fun idleUntil(done: () -> Boolean) {
    // The deadline is ten seconds of wall time. Each 5 ms sleep lets background queries finish
    // before idle() runs the results they posted.
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        if (System.currentTimeMillis() > end) fail("timed out")
        Thread.sleep(5)
        idle()
    }
}

/** Starts the manifest's launcher activity, as the launcher does. */
fun launch(): Activity {
    val app = RuntimeEnvironment.getApplication()
    return start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
}

/** Starts the activity that [intent] names, as the system does for a started intent. */
fun start(intent: Intent): Activity {
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<Activity>
    // setup() takes the activity through create, start, resume and visible, so the returned
    // activity is laid out.
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Opens [title]'s story as a title in a list does. */
fun openStory(from: Activity, title: String) = start(
    Intent(from, StoryActivity::class.java).putExtra("rowId", title).putExtra("search", "null")
) as StoryActivity

/** The story's list once its first rows are bound. */
fun storyList(story: Activity): RecyclerView {
    val list = story.findViewById<RecyclerView>(R.id.story_recycler)
    // More than one child means the header and at least one body row are bound.
    idleUntil { list.childCount > 1 }
    return list
}

fun storyText(list: RecyclerView, row: Int): TextView = list.getChildAt(row).findViewById(R.id.story_text)

/** The list's rows once its adapter is set, each as the texts of its shown TextViews. */
fun rows(list: RecyclerView): List<List<String>> {
    // This assumes every item fits on screen; otherwise childCount never reaches itemCount and the
    // wait times out.
    idleUntil { list.adapter != null && list.childCount == list.adapter!!.itemCount }
    return (0 until list.childCount).map { texts(list.getChildAt(it)) }
}

/**
 * Hidden views add nothing. A card whose name view is not visible yields only its number, as in
 * listOf("3").
 */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The pieces of [text] that carry a span of [type], in order. */
fun marked(text: Spanned, type: Class<*>): List<String> =
    text.getSpans(0, text.length, type).map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() }
