/*
 * Runs at application startup: it calls getInstance on a new DatabaseCopier with this application,
 * then makes Persian ("fa") the JVM default locale and sets it on the base context's
 * configuration. It repeats the locale step on every system configuration change. The
 * configuration captured in onCreate is kept in a field and reused by onConfigurationChanged, so
 * onCreate must run first.
 */
package ir.meldador.book.haj

import android.app.Application
import android.content.res.Configuration
import android.os.Build
import ir.meldador.book.haj.database.DatabaseCopier
import java.util.Locale

class App : Application() {

    /**
     * Set in onCreate; onConfigurationChanged writes into this same object rather than into
     * newConfig.
     */
    private lateinit var conf: Configuration

    override fun onCreate() {


        super.onCreate()

        DatabaseCopier().getInstance(this)

        conf = baseContext.resources.configuration

        val persianLocale = Locale("fa")

        Locale.setDefault(persianLocale)

        // API 24 and later use setLocale; older versions assign the locale field directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            conf.setLocale(persianLocale)
        else
            conf.locale = persianLocale

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            baseContext.createConfigurationContext(conf)
        else
            baseContext.resources.updateConfiguration(conf, baseContext.resources.displayMetrics)
    }

    /**
     * Sets the Persian locale again after each configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        val persianLocale = Locale("fa")

        Locale.setDefault(persianLocale)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            conf.setLocale(persianLocale)
        else
            conf.locale = persianLocale

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            baseContext.createConfigurationContext(conf)
        else
            baseContext.resources.updateConfiguration(conf, baseContext.resources.displayMetrics)
    }
}
