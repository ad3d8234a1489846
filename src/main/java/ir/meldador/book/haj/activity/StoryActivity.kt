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
        // The "rowId" extra is required; the double-bang throws if it is missing.
        rowId = intent.extras!!.getString("rowId")!!
        val search = intent.extras!!.getString("search")
        setTitle("")
        // This local copy has tabs stripped and is used only for display. The field keeps the raw
        // value for the database lookup and for the saved reading position.
        var rowId = rowId
        if (rowId.contains("\t"))
            rowId = rowId.replace("\t", "")
        recyclerView = findViewById(R.id.story_recycler)
        mLayoutManager = LinearLayoutManager(this.applicationContext)
        recyclerView.layoutManager = mLayoutManager
        val finalRowId = rowId
        // The toolbar title appears only once the first row has scrolled out of view. Returning
        // false leaves the touch to the RecyclerView, so scrolling still works.
        recyclerView.setOnTouchListener { v, event ->
            if (mLayoutManager.findFirstVisibleItemPosition() > 0) {
                title = finalRowId
            } else setTitle("")
            false
        }
        GlobalScope.launch(Dispatchers.Main) {
            val data = ArrayList<StoryModule>()
            var comments = LinkedHashMap<String, String>()
            var commentSet = false
            withContext(Dispatchers.Default) {
                val db = DatabaseCopier().roomDataBase
                val bookDao = db.bookDao
                // This uses the untrimmed field, not finalRowId.
                book = bookDao.findBookByTitle(this@StoryActivity.rowId)
                var bodyText = book.bodyText
                // A type-2 header row, always first, holds the display title.
                data.add(StoryModule(2, "p" + finalRowId))
                // Segments are separated by '#'. The first character picks the row type: t=title
                // (0), p=paragraph (1), c=footnotes. For example, "tA#pB#" gives ["tA","pB"].
                val tagsCm = bodyText!!.split("#").dropLastWhile { it.isEmpty() }.toTypedArray()
                for (tagCm in tagsCm) {
                    if (tagCm.startsWith("t")) {//title
                        data.add(StoryModule(0, tagCm))
                    } else if (tagCm.startsWith("p")) {//paragraph
                        data.add(StoryModule(1, tagCm))
                    } else if (tagCm.startsWith("c")) {//comment
                        commentSet = true
                        data.add(
                            StoryModule(
                                2,
                                "------------------------------------------------\nپاورقی ها:"
                            )
                        )
                        data.add(StoryModule(0, tagCm))
                        var cm = tagCm.substring(1)
                        // each line holds a "key=value" footnote
                        var arrayOfComments = cm.split("\n").dropLastWhile { it.isEmpty() }.toTypedArray()
                        for (comment in arrayOfComments) {
                            // For "a=b=c", the key is "a" and only "b" is kept; "a=" keeps an empty
                            // note, and a line without '=' is skipped. A repeated key overwrites the
                            // earlier value but keeps its original position in the map.
                            var kk= comment.split("=").toTypedArray()
                            if (kk.size > 1 && !kk[0].isBlank())
                            comments[kk[0]] = kk[1]

                        }
                    }
                }




                data.add(StoryModule(0, "\n"))
            }
            // The "search" extra is also required here.
            mAdapter = StoryAdapter(data, this@StoryActivity,commentSet,comments,recyclerView,search!!)
            recyclerView.adapter = mAdapter
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        val sharedPreferences = this.applicationContext.getSharedPreferences(
            "continue",
            Context.MODE_PRIVATE
        )
        val editor = sharedPreferences.edit()
        // The raw rowId is stored under "read" in the "continue" preferences.
        editor.putString("read", rowId).apply()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.manage -> {
                // Request code 1 is matched in onActivityResult.
                startActivityForResult(Intent(this, SettingActivity::class.java), 1)
                true
            }
            android.R.id.home -> {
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
            var x = mAdapter.data
            var y = mAdapter.context
            var z = mAdapter.isComment
            var k = mAdapter.comment
            var j = mAdapter.parent
            var m = mAdapter.search

            // A new adapter over the same data forces every row to be rebound after the settings
            // screen returns.
            mAdapter = StoryAdapter(x,y,z,k,j,m)
        recyclerView.adapter=mAdapter
        mAdapter.notifyDataSetChanged()
         }

    }
    }
