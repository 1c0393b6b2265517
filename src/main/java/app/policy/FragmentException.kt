/*
 * Abstract unchecked exception base that stores a fragment value alongside an optional message.
 */
package app.policy

import x2.q_2

abstract class FragmentException(
    val fragment: q_2,
    message: String?
) : RuntimeException(message)
