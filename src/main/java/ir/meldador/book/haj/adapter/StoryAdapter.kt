/*
 * Binds a list of StoryModule rows to RecyclerView items, where sType picks the item kind: 0 and 2
 * show the text after its first character, and 1 loads an image from the app's assets. In comment
 * or search mode the text goes through addClick. addClick turns bracketed keys found in comment
 * into Click spans and paints every match of search yellow. Click shows the matching note in an
 * indefinite Snackbar on parent, styled through ViewSetUp. A search value of "null" or empty means
 * there is nothing to highlight.
 */
package ir.meldador.book.haj.adapter

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.material.snackbar.Snackbar

import ir.meldador.book.haj.R
import ir.meldador.book.haj.module.StoryModule
import ir.meldador.book.haj.module.ViewSetUp

import java.util.LinkedHashMap

class StoryAdapter(
    val data: List<StoryModule>,
    val context: Context,
    val isComment: Boolean,
    val comment: LinkedHashMap<String, String>,
    val parent: View,
    val search: String
) : RecyclerView.Adapter<StoryAdapter.MyViewHolder>() {
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder = MyViewHolder(
        LayoutInflater.from(viewGroup.context).inflate(R.layout.story_item, viewGroup, false)
    )

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: MyViewHolder, pos: Int) {
        val story = data[pos]
        if (story.sType == 0 || story.sType == 2) {
            val setUp = ViewSetUp(context)
            // Holders are reused, so any image left from an earlier sType 1 item is cleared before
            // text is shown.
            Glide.with(context).clear(holder.image)
            if (isComment || search != "null" && search.isNotEmpty()) {
                // Click spans only receive taps when the TextView uses LinkMovementMethod.
                holder.text.movementMethod = LinkMovementMethod.getInstance()
                // substring(1) drops the first character, so text must be non-empty here.
                holder.text.setText(addClick(story.text.substring(1)), TextView.BufferType.SPANNABLE)
            } else holder.text.text = story.text.substring(1)
            if (story.sType == 2) {
                setUp.setUpTextView(holder.text)
                // Type 2 keeps the configured size and spacing but uses the font name prefixed
                // with b, centred, in the primary text colour.
                setUp.setFont(holder.text, "b${setUp.font}")
                holder.text.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                holder.text.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText))
            } else if (story.sType == 0) {
                ViewSetUp(context).setUpTextView(holder.text)
                holder.text.gravity = Gravity.NO_GRAVITY
                holder.text.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryText))
            }
        } else if (story.sType == 1) {
            holder.text.movementMethod = LinkMovementMethod.getInstance()
            // Empty text keeps the view from showing a story left over from a reused holder.
            holder.text.setText("", TextView.BufferType.SPANNABLE)
            // For type 1, text holds the file name under the assets img folder.
            Glide.with(context).load(Uri.parse("file:///android_asset/img/${story.text}")).into(holder.image)
        }
    }

    inner class Click(val note: String, val context: Context, val parent: View) : ClickableSpan() {
        override fun onClick(widget: View) {
            // The snackbar stays until its action is tapped; the empty action lambda only lets
            // that tap dismiss it.
            Snackbar.make(parent, note, Snackbar.LENGTH_INDEFINITE)
                .setAction("فهمیدم") { }.also {
                    val tv = it.view.findViewById<TextView>(R.id.snackbar_text)
                    // Raising maxLines lets long notes show in full.
                    tv.maxLines = 100
                    ViewSetUp(context).also { v -> v.setFont(tv, "b${v.font}") }
                    it.show()
                }
        }
    }

    /**
     * For "a [x] b" with comment {x=note}: start is 2 and end is 5, so the key is x and the span
     * covers 2 to 5. Searching "ab" in "abab" marks 0 to 2 and then 2 to 4. Each new search starts
     * after the previous match, so matches never overlap.
     */
    private fun addClick(text: String): SpannableStringBuilder = SpannableStringBuilder(text).also {
        var start = it.indexOf("[")
        while (start != -1) {
            val end = it.indexOf("]", start) + 1
            // A "[" with no "]" after it ends the marks.
            if (end == 0) break
            // A bracketed key that is not in comment gets no span. The span covers the brackets too.
            comment[text.substring(start + 1, end - 1)]?.let { note ->
                it.setSpan(Click(note, context, parent), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // The next mark is looked for after this one's closing bracket, so a "[" inside a mark
            // does not start a new one.
            start = it.indexOf("[", end)
        }
        if (search != "null" && search.isNotEmpty()) {
            var found = it.indexOf(search)
            while (found != -1) {
                it.setSpan(BackgroundColorSpan(Color.YELLOW), found, found + search.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                found = it.indexOf(search, found + search.length)
            }
        }
    }

    inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val text: TextView = v.findViewById(R.id.story_text)
        val image: PhotoView = v.findViewById(R.id.story_image)
        init {
            // Story text can be selected and copied.
            text.setTextIsSelectable(true)
        }
    }
}
