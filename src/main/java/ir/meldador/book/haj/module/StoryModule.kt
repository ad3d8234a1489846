/*
 * Holds one story item: its kind code and its text.
 */
package ir.meldador.book.haj.module

class StoryModule(
    var sType: Int,
    var text: String
)
