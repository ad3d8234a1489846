/*
 * Reads font name, text size and line spacing from the setting preferences, falling back to
 * defaults, and applies them to TextViews. setSettings writes new values that later instances
 * read.
 */
package ir.meldador.book.haj.module

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView

class ViewSetUp(val context: Context) {
    private val setting = context.applicationContext.getSharedPreferences("setting", Context.MODE_PRIVATE)
    var font: String = setting.getString("font", "bzar.ttf")!!
    var size: Float = setting.getFloat("size", 18f)
    var space: Float = setting.getFloat("space", 1f)

    fun setUpTextView(t: TextView) {
        setFont(t, font)
        setSize(t, size)
        setSpace(t, space)
    }

    fun setSettings(font: String, size: Float, space: Float) {
        context.applicationContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("font", font).putFloat("size", size).putFloat("space", space).apply()
    }

    fun setFont(t: TextView, font: String) {
        // A name containing system falls back to the default typeface; any other name must be a
        // file under assets/font.
        if (font.contains("system")) t.typeface = null
        else t.typeface = Typeface.createFromAsset(context.assets, "font/$font")
    }

    fun setSize(t: TextView, f: Float) {
        t.textSize = f
    }

    fun setSpace(t: TextView, f: Float) {
        // space is added as extra pixels between lines, with the multiplier kept at 1.
        t.setLineSpacing(f, 1f)
    }

}
