/*
 * Shows one book entry looked up by its title, turning its body text into typed rows for a
 * RecyclerView. onCreate reads the title and search term from the intent, then a coroutine builds
 * the row list and a footnote map off the main thread before it creates the adapter. The toolbar
 * title is shown only after the list has scrolled past its first row. Leaving by back or the home
 * arrow saves the title under "read" in the "continue" preferences. A RESULT_OK from the settings
 * screen rebuilds the adapter from the previous one's fields.
 */
package ir.meldador.book.haj.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ir.meldador.book.haj.R
import ir.meldador.book.haj.adapter.StoryAdapter
import ir.meldador.book.haj.database.DatabaseCopier
import ir.meldador.book.haj.module.Book
import ir.meldador.book.haj.module.StoryModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StoryActivity : AppCompatActivity() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var mAdapter: StoryAdapter
    private lateinit var mLayoutManager: LinearLayoutManager
    private lateinit var book: Book
    private lateinit var rowId: String

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_story)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The "rowId" extra must be present, because each `!!` throws on null.
        rowId = intent.extras!!.getString("rowId")!!
        val search = intent.extras!!.getString("search")
        setTitle("")
        // This copy has tabs stripped and is used only for display. The field keeps the raw
        // value for the database lookup and for the saved reading position.
        var shownTitle = rowId
        if (shownTitle.contains("\t"))
            shownTitle = shownTitle.replace("\t", "")
        recyclerView = findViewById(R.id.story_recycler)
        mLayoutManager = LinearLayoutManager(this.applicationContext)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.setOnTouchListener { v, event ->
            if (mLayoutManager.findFirstVisibleItemPosition() > 0) {
                title = shownTitle
            } else setTitle("")
            false
        }
        // Starting on Main means the adapter is assigned on the UI thread after withContext has
        // built the data. mAdapter stays uninitialized until then, so onActivityResult depends on
        // this having finished.
        GlobalScope.launch(Dispatchers.Main) {
            val data = ArrayList<StoryModule>()
            var comments = LinkedHashMap<String, String>()
            var commentSet = false
            withContext(Dispatchers.Default) {
                // The lookup and parsing run on Dispatchers.Default, which keeps database work off
                // the main thread.
                val db = DatabaseCopier().roomDataBase
                val bookDao = db.bookDao
                // This uses the untrimmed field, not shownTitle.
                book = bookDao.findBookByTitle(this@StoryActivity.rowId)
                var bodyText = book.bodyText
                // The header row always comes first, with type 2 and the display title.
                data.add(StoryModule(2, "p" + shownTitle))
                // Segments are separated by '#'. The first character picks the row type: t=text
                // (0), p=picture (1), c=footnotes. For example, "tA#pB#" gives ["tA","pB"].
                val segments = bodyText!!.split("#").dropLastWhile { it.isEmpty() }.toTypedArray()
                for (segment in segments) {
                    if (segment.startsWith("t")) {//text
                        data.add(StoryModule(0, segment))
                    } else if (segment.startsWith("p")) {//picture
                        data.add(StoryModule(1, segment))
                    } else if (segment.startsWith("c")) {//footnotes
                        commentSet = true
                        data.add(
                            StoryModule(
                                2,
                                "------------------------------------------------\nپاورقی ها:"
                            )
                        )
                        // The whole footnote segment, including its leading "c", is also added as
                        // a text row. The substring below drops that letter before the lines are
                        // parsed into the map.
                        data.add(StoryModule(0, segment))
                        var footnotes = segment.substring(1)
                        // each line holds a "key=value" footnote
                        var arrayOfComments = footnotes.split("\n").dropLastWhile { it.isEmpty() }.toTypedArray()
                        for (comment in arrayOfComments) {
                            // For "a=b=c", the key is "a" and only "b" is kept; "a=" keeps an empty
                            // note, and a line without '=' is skipped. A repeated key overwrites the
                            // earlier value but keeps its original position in the map.
                            var keyAndNote = comment.split("=").toTypedArray()
                            if (keyAndNote.size > 1 && !keyAndNote[0].isBlank())
                            comments[keyAndNote[0]] = keyAndNote[1]

                        }
                    }
                }




                // A final text row holding only a newline always ends the list, even for an empty
                // body.
                data.add(StoryModule(0, "\n"))
            }
            // commentSet is true only if at least one "c" segment was found.
            mAdapter = StoryAdapter(data, this@StoryActivity,commentSet,comments,recyclerView,search!!)
            recyclerView.adapter = mAdapter
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The position is saved after the system back handling. apply() writes the value
     * asynchronously, so the activity does not wait for it.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val sharedPreferences = this.applicationContext.getSharedPreferences(
            "continue",
            Context.MODE_PRIVATE
        )
        val editor = sharedPreferences.edit()
        editor.putString("read", rowId).apply()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.manage -> {
                startActivityForResult(Intent(this, SettingActivity::class.java), 1)
                true
            }
            android.R.id.home -> {
                // The toolbar arrow goes through onBackPressed, so it saves the reading position
                // too.
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // A new adapter is built from the old one's data and settings. Swapping it in makes
            // the list bind every row again.
            mAdapter = StoryAdapter(mAdapter.data, mAdapter.context, mAdapter.isComment, mAdapter.comment, mAdapter.parent, mAdapter.search)
        recyclerView.adapter=mAdapter
        mAdapter.notifyDataSetChanged()
         }

    }
    }
