package app.project.ui

/**
 * A predicate that checks if a character sequence is not blank
 */
object NotBlankPredicate : Function1<String, Boolean>
{
    /**
     * Empty and whitespace-only strings give false, so filtering drops them.
     */
    override fun invoke(value: String): Boolean = value.isNotBlank()
}
