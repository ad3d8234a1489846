/*
 * Shows a list of Book entries in one of four modes chosen by the param argument: the full
 * contents list (book), one season's entries (season, named by data), favourites (fav), or a title
 * search (search). setRecycler loads rows through a Room DAO on a background dispatcher, then sets
 * the SeasonAdapter on the main thread. In book mode, taps go to the host's onFragmentInteraction.
 * In the other modes, taps go to onTitleClickListener together with the last search text. The host
 * activity must implement OnFragmentInteractionListener, and only search mode adds the options
 * menu whose query box reruns the search on every change.
 */
package ir.meldador.book.haj.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ir.meldador.book.haj.R
import ir.meldador.book.haj.adapter.SeasonAdapter
import ir.meldador.book.haj.database.DatabaseCopier
import ir.meldador.book.haj.module.Book

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// the fragment initialization parameters
private const val ARG_PARAM = "param1"
private const val ARG_DATA = "data"

class BookFragment : Fragment(), SeasonAdapter.OnClickListener {
    private var param: String? = null
    private lateinit var recycle: RecyclerView
    private var data: String? = null
    /**
     * Holds the text "null" until a search runs, and is passed along with every title click.
     */
    private var search: String = "null"
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Replaced with a new adapter on every load rather than updated in place.
     */
    var mAdapter: SeasonAdapter? = null

    override fun onClickListener(s: String) {
        onButtonPressed(s)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param = it.getString(ARG_PARAM)
            data = it.getString(ARG_DATA)
        }
        // Only search mode asks for onCreateOptionsMenu calls, so the other modes get no search
        // box.
        if (param.equals("search")) {
            setHasOptionsMenu(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_book_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The application context is what the adapters receive, not the activity.
        val context = activity!!.applicationContext
        recycle = view.findViewById(R.id.book_list_rec)
        recycle.layoutManager = LinearLayoutManager(activity!!.applicationContext)
        recycle.itemAnimator = DefaultItemAnimator()
        // A param outside these four leaves the list without an adapter.
        when (param) {
            "book" -> {
                activity!!.title = "فهرست"
                // SeasonClickListener sends clicks to onFragmentInteraction, while the other modes use
                // this fragment and go through onTitleClickListener with the current search text.
                setRecycler(SeasonClickListener(), context, true)
            }

            "season" -> {
                // data is "season.title"; fall back to the first part when the title is blank
                val strings = data!!.split(".")
                activity!!.title = if (strings[1].isNotBlank()) strings[1] else strings[0]
                setRecycler(this, context, false)
            }
            "fav" -> {
                activity!!.title = "علاقه مندی ها"
                setRecycler(this, context, false)
            }
            "search" -> {
                activity!!.title = "جستوجو"
                setRecycler(this, context, false)
            }
        }
    }


    private fun onButtonPressed(title: String) {
        listener?.onTitleClickListener(title,search)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without the interface fails at attach time rather than at the first tap.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the reference on detach keeps the fragment from holding on to a finished
        // activity.
        listener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(season: String)
        fun onTitleClickListener(title: String,search: String)
    }

    /**
     * isSeason is true only in book mode. The DAO call runs on Dispatchers.Default, off the main
     * thread. The adapter is set only after withContext returns to Main, since views may only be
     * touched there. Search mode falls to the else branch and first lists every book.
     */
    private fun setRecycler(clickListener: SeasonAdapter.OnClickListener, context: Context, isSeason: Boolean) {
        GlobalScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.Default) {
                val dbClass = DatabaseCopier()
                when (param) {
                    "book" -> {
                        mAdapter =
                            SeasonAdapter(dbClass.roomDataBase.bookDao.all, clickListener, isSeason, context, false)
                    }
                    "season" -> {
                        mAdapter =
                            SeasonAdapter(
                                dbClass.roomDataBase.bookDao.findBySeason(data),
                                clickListener,
                                isSeason,
                                context, false
                            )
                    }
                    "fav" -> {
                        mAdapter =
                            SeasonAdapter(dbClass.roomDataBase.bookDao.findFavorites(true), clickListener, isSeason, context, false)
                    }
                    else -> {
                        mAdapter =
                            SeasonAdapter(dbClass.roomDataBase.bookDao.allBook, clickListener, isSeason, context, false)
                    }
                }
            }
            recycle.adapter = mAdapter
            mAdapter!!.notifyDataSetChanged()
        }
    }

    inner class SeasonClickListener : SeasonAdapter.OnClickListener {
        override fun onClickListener(s: String) {
            listener!!.onFragmentInteraction(s)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        if (param == "search") {
            super.onCreateOptionsMenu(menu, inflater)
            val searchItem: MenuItem = menu!!.findItem(R.id.bar_search)
            val searchView: SearchView = searchItem.actionView as SearchView
            searchView.queryHint = "جستجو..."
            searchView.setIconifiedByDefault(false)
            // Expanding the item and focusing the view opens the search box along with the menu,
            // without a tap on the icon.
            searchItem.expandActionView()
            searchView.requestFocus()
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    searchText(query, recycle, this@BookFragment)
                    // Returning false lets SearchView run its default handling as well.
                    return false
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    searchText(newText, recycle, this@BookFragment)
                    return false
                }
            })
        }
    }

    /**
     * Each call opens the database through getInstance, queries titles with s, closes it, records
     * s in search and builds a new adapter flagged for search, all on Dispatchers.Default. The
     * RecyclerView receives the adapter back on Main. The listener passed as context is this
     * fragment, so taps on results come back to onClickListener.
     */
    fun searchText(s: String, recyclerView: RecyclerView, context: SeasonAdapter.OnClickListener) {
        GlobalScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.Default) {
                val db = DatabaseCopier()
                val list: List<Book> = db.getInstance(activity!!.applicationContext).roomDataBase.bookDao.searchByBooksTitle(s)
                db.closeDb()
                // search is updated before the new adapter is shown, so taps on these results
                // carry this query.
                search = s
                mAdapter = SeasonAdapter(list, context, false, activity!!.applicationContext, true)
            }
            recyclerView.adapter = mAdapter
            mAdapter!!.notifyDataSetChanged()
        }
    }

    companion object {

        /**
         * param should be book, season, fav or search; data is read only in season mode.
         */
        @JvmStatic
        fun newInstance(param: String, data: String) =
            BookFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM, param)
                    putString(ARG_DATA, data)

                }
            }
    }
}
