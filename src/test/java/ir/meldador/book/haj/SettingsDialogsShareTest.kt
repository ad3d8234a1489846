/*
 * Robolectric tests for the settings screen, the about and contact dialogs, and share. Settings go
 * through the "setting" SharedPreferences. The settings activity previews each change on its
 * example text, and back saves font, size and space and returns RESULT_OK. A story that receives
 * that result rebinds its rows at the new size. The share test points sourceDir at a fake APK, so
 * the extracted copy can be compared byte for byte.
 */
package ir.meldador.book.haj

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import ir.meldador.book.haj.activity.SettingActivity
import ir.meldador.book.haj.module.ViewSetUp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsDialogsShareTest {
    private val main = launch()
    private val nav = main.findViewById<NavigationView>(R.id.nav_view)

    /**
     * The keys are font (a file name, or "system"), size and space, the last two stored as floats.
     */
    private fun settings() = main.applicationContext.getSharedPreferences("setting", Context.MODE_PRIVATE)

    private fun openSettings(): SettingActivity {
        nav.menu.performIdentifierAction(R.id.nav_manage, 0)
        // Robolectric only records the started intent, so start() builds SettingActivity from it.
        return start(shadowOf(main).nextStartedActivity) as SettingActivity
    }

    @Test
    fun settingsShowEachChangeOnTheExampleAndBackSavesThem() {
        val setting = openSettings()
        val example = setting.findViewById<TextView>(R.id.example)
        val font = setting.findViewById<Spinner>(R.id.set_font)
        assertEquals(listOf("بی زر", "بی نازنین", "فونت سیستم"), (0 until font.count).map { font.getItemAtPosition(it) })

        font.setSelection(2)
        idle()
        // Position 2, the system font, leaves the typeface null.
        assertNull(example.typeface)
        setting.findViewById<SeekBar>(R.id.font_size).progress = 30
        // Under Robolectric's default density, progress 30 gives a text size of exactly 30, and
        // line_space maps onto lineSpacingExtra the same way.
        assertEquals(30f, example.textSize)
        setting.findViewById<SeekBar>(R.id.line_space).progress = 7
        assertEquals(7f, example.lineSpacingExtra)

        setting.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(setting).resultCode)
        assertEquals("system", settings().getString("font", null))
        assertEquals(30f, settings().getFloat("size", 0f))
        assertEquals(7f, settings().getFloat("space", 0f))
    }

    @Test
    fun backWithoutChangesKeepsTheSavedSettings() {
        // apply() updates the in-memory values at once, so the activity opened next already reads
        // them.
        settings().edit().putString("font", "bnazanin.ttf").putFloat("size", 22f).putFloat("space", 3f).apply()
        val setting = openSettings()
        idle()
        // The saved file name selects its matching spinner label.
        assertEquals("بی نازنین", setting.findViewById<Spinner>(R.id.set_font).selectedItem)
        // Leaving without edits keeps the loaded values as they were.
        setting.onBackPressed()
        assertEquals("bnazanin.ttf", settings().getString("font", null))
        assertEquals(22f, settings().getFloat("size", 0f))
        assertEquals(3f, settings().getFloat("space", 0f))
    }

    @Test
    fun aStoryShowsItsRowsWithTheSettingsItOpened() {
        val story = openStory(main, "زیارت")
        val rows = storyList(story)
        // With nothing saved, body text is 18.
        assertEquals(18f, storyText(rows, 1).textSize)

        shadowOf(story).clickMenuItem(R.id.manage)
        // Settings start for a result. Robolectric does not deliver that result, so receiveResult
        // hands it back to the story.
        val request = shadowOf(story).nextStartedActivityForResult
        val setting = start(request.intent) as SettingActivity
        setting.findViewById<SeekBar>(R.id.font_size).progress = 25
        setting.onBackPressed()
        shadowOf(story).receiveResult(request.intent, shadowOf(setting).resultCode, shadowOf(setting).resultIntent)
        // The story rebinds its rows, so the new size is read from a freshly bound row.
        idleUntil { rows.childCount > 1 && storyText(rows, 1).textSize == 25f }
    }

    @Test
    fun fontNamesLoadTheirFilesAndSystemLoadsNone() {
        val view = TextView(main)
        val setUp = ViewSetUp(main)
        for (font in listOf("bzar.ttf", "bnazanin.ttf", "bbzar.ttf", "bbnazanin.ttf")) {
            setUp.setFont(view, font)
            assertNotNull(font, view.typeface)
        }
        // Every listed name loads a typeface, while bsystem loads none and leaves the typeface
        // null.
        setUp.setFont(view, "bsystem")
        assertNull(view.typeface)
    }

    @Test
    fun aboutAndContactOpenTheirDialogsThatOkCloses() {
        // The two dialogs use different OK button ids.
        for ((item, ok) in listOf(R.id.nav_about to R.id.ok_button, R.id.nav_send to R.id.ok_button_dialog)) {
            nav.menu.performIdentifierAction(item, 0)
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            dialog.findViewById<Button>(ok).performClick()
            assertFalse(dialog.isShowing)
        }
    }

    @Test
    fun shareCopiesTheApkAndOpensAChooser() {
        val apk = File(main.cacheDir, "installed.apk")
        // it.toByte() wraps, so the 3000 bytes cycle through all 256 values and contentEquals
        // checks a varied copy.
        apk.writeBytes(ByteArray(3000) { it.toByte() })
        val resourceApk = main.applicationInfo.sourceDir
        main.applicationInfo.sourceDir = apk.path
        nav.menu.performIdentifierAction(R.id.nav_share, 0)
        // sourceDir is restored right after share reads it, so later code sees the real APK path.
        main.applicationInfo.sourceDir = resourceApk

        // The copy goes to a fixed name under externalCacheDir/ExtractedApk.
        val copy = File(main.externalCacheDir, "ExtractedApk/کتاب_خوان.apk")
        assertTrue(apk.readBytes().contentEquals(copy.readBytes()))
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared stream is the copy's file Uri, sent inside an ACTION_CHOOSER intent.
        assertEquals(Uri.fromFile(copy), share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }
}
