package ir.meldador.book.haj.fragment

// the fragment initialization parameters
private const val ARG_PARAM = "param1"
/**
 * Key for the fragment's data initialization parameter.
 */
private const val ARG_DATA = "data"
