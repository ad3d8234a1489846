// Stand-in for the synthetic view properties that the Kotlin Android Extensions compiler plugin
// generates for layout activity_setting; that plugin cannot load in this Maven build. Each property
// looks its view up by id, as the plugin's code does.
package kotlinx.android.synthetic.main.activity_setting

import android.app.Activity
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import ir.meldador.book.haj.R

/**
 * Each read looks the view up again, whereas the plugin caches views per activity.
 */
val Activity.example: TextView get() = findViewById(R.id.example)
val Activity.set_font: Spinner get() = findViewById(R.id.set_font)
val Activity.font_size: SeekBar get() = findViewById(R.id.font_size)
val Activity.line_space: SeekBar get() = findViewById(R.id.line_space)
