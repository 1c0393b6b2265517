package app.input

/** Told when the text of an input changes. */
fun interface Listener {
    fun onInputChanged()
}
