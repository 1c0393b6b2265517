/*
 * Function object that is true for strings containing a non-whitespace character.
 */
package app.camera4

object NotBlankPredicate : (String) -> Boolean {
    override fun invoke(line: String) = line.isNotBlank()
}
