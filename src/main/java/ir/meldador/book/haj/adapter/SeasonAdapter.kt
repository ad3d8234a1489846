/*
 * Shows a list of Book records as list_book_item rows in one of two modes chosen by isSeason. In
 * season mode each row shows a season number and name split from seasonName, and a tap reports the
 * full seasonName to the OnClickListener. In book mode each row shows the title and a star for the
 * favourite flag; a tap reports the title, and tapping the star flips isFav, writes the book back
 * through the Room bookDao and then redraws the star. The view holder wires its click handlers
 * once in init, so isSeason and isSearch must be fixed for the adapter's lifetime.
 */
package ir.meldador.book.haj.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import ir.meldador.book.haj.R
import ir.meldador.book.haj.database.DatabaseCopier
import ir.meldador.book.haj.module.Book
import ir.meldador.book.haj.module.ViewSetUp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * isSearch only matters in book mode: it keeps the season label visible and fills it with the
 * season number.
 */
class SeasonAdapter(
    val data: List<Book>,
    val listener: OnClickListener,
    val isSeason: Boolean,
    val context: Context,
    private val isSearch: Boolean
) :
    RecyclerView.Adapter<SeasonAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.list_book_item, parent, false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int = data.size


    /**
     * Rows are recycled, so each branch sets every view state it relies on.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // get book
        val book = data[position]
        // check season or not
        if (isSeason) {
            // split season name
            val stringSeason: List<String> = book.seasonName.split(".")
            // set season
            holder.season.text = stringSeason[0]
            // set season name
            if (stringSeason[1].isNotBlank()) {
                holder.seasonName.visibility = View.VISIBLE
                holder.seasonName.text = stringSeason[1]
            } else
                holder.seasonName.visibility = View.GONE
        } else {
            // set season
            holder.season.text = book.title
            if (isSearch)
                // Only the part before the first "." is shown, so "3.Ihram" shows "3".
                holder.seasonName.text = book.seasonName.split(".")[0]
            // check fav or not
            if (book.isFav)
                holder.favKey.setImageResource(R.drawable.ic_star)
            else
                holder.favKey.setImageResource(R.drawable.star)
        }

    }


    /**
     ***************************************************************************************** MyView
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // init view
        val season: TextView = itemView.findViewById(R.id.season)
        val seasonName: TextView = itemView.findViewById(R.id.season_name)
        val favKey: ImageView = itemView.findViewById(R.id.star)

        /**
         * Runs once per created holder, not per bind, so listeners read data at adapterPosition
         * when tapped instead of capturing a book.
         */
        init {
            val setUp = ViewSetUp(context)
            setUp.setUpTextView(season)
            setUp.setUpTextView(seasonName)
            setUp.setFont(season, "b${setUp.font}")
            // if not season set listeners
            if (!isSeason) {
                if (!isSearch)
                    // Outside search, book rows hide the season label once here, and
                    // onBindViewHolder never shows it again.
                    seasonName.visibility = View.GONE
                // list card click
                itemView.findViewById<CardView>(R.id.list_book_card).setOnClickListener {
                    // pass article title to the listener
                    val articleTitle: String = data[adapterPosition].title
                    listener.onClickListener(articleTitle)
                }
                // add and remove fav to database
                favKey.setOnClickListener {
                    // Starts on Main so the icon update after withContext runs on the UI thread,
                    // while the flip and database write run on Default.
                    GlobalScope.launch(Dispatchers.Main) {
                        val isFavTmp = withContext(Dispatchers.Default) {
                            // The position is read when the work starts, and the Book in data is
                            // mutated in place, so the adapter's list stays in step with the
                            // database.
                            val book: Book = data[adapterPosition]
                            var isFav = true
                            if (book.isFav) {
                                isFav = false
                                book.isFav = false
                            } else {
                                isFav = true
                                book.isFav = true
                            }
                            // The whole Book is written back with its new isFav value.
                            DatabaseCopier().roomDataBase.bookDao.update(book)
                            return@withContext isFav
                        }
                        // set fav icon
                        if (isFavTmp)
                            favKey.setImageResource(R.drawable.ic_star)
                        else
                            favKey.setImageResource(R.drawable.star)
                    }
                }
            } else {
                // Season rows have no favourite, so the star is hidden and only the card tap is
                // wired.
                favKey.visibility = View.GONE
                itemView.findViewById<CardView>(R.id.list_book_card).setOnClickListener {
                    // pass season name to the listener
                    val seasonName: String = data[adapterPosition].seasonName
                    listener.onClickListener(seasonName)
                }
            }
        }
    }

    /**
     ***************************************************************************************** interface
     */
    interface OnClickListener {
        /**
         * Receives the book title in book mode or the full seasonName in season mode.
         */
        fun onClickListener(nodeName: String)
    }

}
