/*
 * Lets the user choose a font, text size and line spacing, and previews each change live on the
 * example text view through a ViewSetUp helper. On create, the current values are read from
 * ViewSetUp and copied into fields. The spinner and the two seek bars update those fields as they
 * change. The values are handed to ViewSetUp.setSettings only when the user leaves with back or
 * the toolbar home button.
 */
package ir.meldador.book.haj.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import ir.meldador.book.haj.R
import ir.meldador.book.haj.module.ViewSetUp
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : AppCompatActivity() {
    private lateinit var font: String
    private var size = 0f
    private var space = 0f
    private lateinit var fonts : MutableList<String>
    private lateinit var fontNames : MutableList<String>
    private lateinit var setUp: ViewSetUp

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        setUp = ViewSetUp(this)
        setUp.setUpTextView(example)
        font = setUp.font
        size = setUp.size
        space = setUp.space
        fonts = mutableListOf()
        fontNames = mutableListOf()

        // Font file names, matched by index with the display names below
        fonts.add("bzar.ttf")
        fonts.add("bnazanin.ttf")
        fonts.add("system")

        fontNames.add("بی زر")
        fontNames.add("بی نازنین")
        fontNames.add("فونت سیستم")

        val adapter = ArrayAdapter(this, R.layout.spinner_textview, fontNames)

        set_font.adapter = adapter
        // The stored font name is turned into a spinner position by looking it up in fonts, which
        // works because the two lists share the same order.
        set_font.setSelection(fonts.indexOf(setUp.font))
        set_font.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent:AdapterView<*>, view: View, position: Int, id: Long) {
                // The position comes from the fontNames adapter, so fontNames must stay in the same
                // order as fonts.
                font = fonts[position]
                setUp.setFont(example, font)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        // Seek bar progress is an Int, so a fractional stored size is truncated, for example 17.6
        // shows as 17.
        font_size.progress = setUp.size.toInt()
        font_size.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar:SeekBar, size: Int, fromUser: Boolean) {
                // The field is qualified because the parameter named size hides it; an unqualified
                // assignment would change only the parameter.
                this@SettingActivity.size = size.toFloat()
                setUp.setSize(example, this@SettingActivity.size)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        line_space.progress = setUp.space.toInt()
        line_space.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar:SeekBar?, space: Int, fromUser: Boolean) {
                this@SettingActivity.space = space.toFloat()
                setUp.setSpace(example, this@SettingActivity.space)
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
            }
        })
    }

    override fun onBackPressed() {
        // The result is set before super.onBackPressed so it is already in place when the activity
        // finishes.
        setResult(Activity.RESULT_OK, Intent().putExtra("some", 1))
        super.onBackPressed()
        // The live preview changes only the example view; the chosen values are stored here.
        setUp.setSettings(font, size, space)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Sends the up button through the same path as back, so the result and the
                // settings are handled the same way.
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
