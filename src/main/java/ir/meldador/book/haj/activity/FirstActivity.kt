/*
 * Main screen with a navigation drawer that shows one BookFragment at a time in R.id.linear. Each
 * fragment is built from a mode string ("book", "season", "search" or "fav") and a value.
 * setFragment replaces the container and pushes the fragment onto the paging list, and
 * onBackPressed pops that list to show the previous one, so Back follows this list rather than a
 * FragmentManager back stack. Fragment callbacks either push a season list or start StoryActivity
 * with "rowId" and "search" extras. Drawer items reopen the last-read story from
 * SharedPreferences, switch lists, open settings, show about or contact dialogs, or share the
 * app's APK.
 */
package ir.meldador.book.haj.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.google.android.material.navigation.NavigationView
import ir.meldador.book.haj.R
import ir.meldador.book.haj.fragment.BookFragment
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class FirstActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, BookFragment.OnFragmentInteractionListener {

    /**
     * Called when an entry is picked in a BookFragment; title is passed to StoryActivity as its
     * "rowId" extra, along with the current search text.
     */
    override fun onTitleClickListener(title: String, search: String) {
        val intent = Intent(this, StoryActivity::class.java)
        intent.putExtra("rowId", title)
        intent.putExtra("search", search)
        startActivity(intent)
    }

    /**
     * Pushes a list for the given season, so Back returns to the list it was opened from.
     */
    override fun onFragmentInteraction(season: String) {

        setFragment(BookFragment.newInstance("season", season), true)
    }

    /**
     * Reset to false by setFragment and onBackPressed; onCreateOptionsMenu attaches the
     * search-click listener only while it is false.
     */
    private var isSearch: Boolean = false
    /**
     * Fragments shown in R.id.linear, newest last; setFragment appends and onBackPressed removes
     * the top. Earlier entries are kept as references so they can be shown again without being
     * rebuilt.
     */
    private val paging = mutableListOf<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        val toggle = ActionBarDrawerToggle(
            this,
            drawer,
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawer.addDrawerListener(toggle)
        toggle.syncState()

        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)

        setFragment(BookFragment.newInstance("book", ""), true)
    }

    /**
     * The drawer is closed first if it is open; otherwise the top page is popped. For example,
     * [book, season] becomes [book] and book is shown again. With one entry left, default back
     * handling runs.
     */
    override fun onBackPressed() {
        isSearch = false
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else if (paging.size > 1) {
            paging.removeAt(paging.size - 1)
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.linear, paging[paging.size - 1])
                .commit()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Every call swaps the container and clears isSearch; when enablePaging is false the fragment
     * is shown but not recorded, so Back would skip it.
     */
    private fun setFragment(f: Fragment, enablePaging: Boolean) {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.linear, f)
            .commit()

        isSearch = false
        if (enablePaging) {
            paging.add(f)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.first, menu)

        val item = menu.findItem(R.id.bar_search)
        val searchView = item.actionView as SearchView

        // Tapping the search icon pushes a "search" BookFragment and then marks search mode.
        if (!isSearch) {
            searchView.setOnSearchClickListener {
                setFragment(BookFragment.newInstance("search", ""), true)
                isSearch = true
            }
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.bar_search -> {
                (item.actionView as SearchView).setOnSearchClickListener {
                    setFragment(BookFragment.newInstance("search", ""), true)
                }

                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.continue_reading -> {
                // The "read" key in the "continue" preferences holds the row id of the last story
                // read. The default is the literal string "null", so a missing key and a stored
                // "null" both show the toast.
                val sp = applicationContext.getSharedPreferences("continue", Context.MODE_PRIVATE)
                val rowId = sp.getString("read", "null")
                if (rowId != "null") {
                    val intent = Intent(this, StoryActivity::class.java)
                    intent.putExtra("rowId", rowId)
                    intent.putExtra("search", "")
                    startActivity(intent)
                } else {
                    Toast.makeText(this, "آخرین مطالعه ای موجود نیست!", Toast.LENGTH_LONG).show()
                }
            }
            R.id.nav_row -> {
                setFragment(BookFragment.newInstance("book", ""), true)
            }
            R.id.nav_fav -> {
                setFragment(BookFragment.newInstance("fav", ""), true)
            }
            R.id.nav_manage -> {
                startActivity(Intent(this@FirstActivity, SettingActivity::class.java))
            }
            R.id.nav_about -> {
                val dialog = Dialog(this)
                dialog.setContentView(R.layout.dialog_about_us)
                dialog.setTitle("درباره ما ")

                val button = dialog.findViewById<Button>(R.id.ok_button)

                button.setOnClickListener { dialog.dismiss() }
                dialog.show()
            }
            R.id.nav_send -> {
                Dialog(this).apply {
                    setContentView(R.layout.dialog_contact_us)
                    setTitle("ارتباط با ما")

                    val button = findViewById<Button>(R.id.ok_button_dialog)

                    button.setOnClickListener { dismiss() }
                    show()
                }
            }
            R.id.nav_share -> {
                shareApplication()
            }
        }
        // Every item, handled or not, closes the drawer and reports the selection as consumed.
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Copies the installed APK from applicationInfo.sourceDir into an ExtractedApk folder in the
     * external cache and offers it through a share chooser. The copy is named after the app label
     * in lowercase with spaces replaced by underscores, e.g. "My Book" becomes my_book.apk. It
     * returns without feedback if the folder or file cannot be created, and IOExceptions are only
     * printed.
     */
    private fun shareApplication() {
        val share = Intent(Intent.ACTION_SEND)
        share.type = "*/*"
        val originalApk = File(applicationInfo.sourceDir)

        try {
            //Make new directory in new location
            var tempFile =
                File("${externalCacheDir?.toString()}/ExtractedApk")
            //If directory doesn't exists create new
            if (!tempFile.isDirectory) {
                if (!tempFile.mkdirs())
                    return
            }
            //Get application's name and convert to lowercase
            tempFile = File(
                "${tempFile.path}/${getString(applicationInfo.labelRes).replace(
                    " ",
                    "_"
                ).toLowerCase()}.apk"
            )
            //If file doesn't exists create new
            if (!tempFile.exists()) {
                if (!tempFile.createNewFile()) {
                    return
                }
            }
            //Copy file to new location
            FileInputStream(originalApk).use { `in` ->
                FileOutputStream(tempFile).use { out ->
                    val buf = ByteArray(1024)
                    // Copies in 1024-byte chunks until read returns no more bytes; use closes both
                    // streams even if a write throws.
                    var len = `in`.read(buf)
                    while (len > 0) {
                        out.write(buf, 0, len)
                        len = `in`.read(buf)
                    }
                }
            }
            println("File copied.")
            //Open share dialog
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempFile))
            startActivity(Intent.createChooser(share, "اشتراک گذاری برنامه از طریق:"))
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

}
