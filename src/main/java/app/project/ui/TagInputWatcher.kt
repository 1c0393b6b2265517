/*
 * Turns text typed into a field into tags on an ActivityBinding list. Typing whitespace, or
 * pressing the IME Next action, commits the text and clears the field; blank and already-present
 * tags are skipped. Otherwise the field is capped at 30 characters.
 */
package app.project.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.ui2.ActivityBinding

class TagInputWatcher(val input: ActivityBinding<String>) : TextWatcher, TextView.OnEditorActionListener
{
    override fun afterTextChanged(editable: Editable?)
    {
        if (editable != null)
        {
            with (WHITESPACE)
            {
                // whitespace ends a tag: add the new tags from the first 30 characters and clear the field
                if (containsMatchIn(editable))
                {
                    // E.g. "cat dog cat " adds cat and dog, each once. Text past the 30th
                    // character is dropped before splitting.
                    editable.subSequence(0, Math.min(editable.length, 30))
                        .toString().split(WHITESPACE)
                        .asSequence()
                        .distinct()
                        .filter(NotBlankPredicate)
                        .filterNot(input.items::contains)
                        .forEach(input::add)

                    // Clearing edits the Editable and fires this watcher again; the empty text has
                    // no whitespace and is not over 30, so nothing more happens.
                    editable.clear()
                }
                else if (editable.length > 30)
                {
                    editable.delete(30, editable.length)
                }
            }
        }
    }

    override fun beforeTextChanged(cs: CharSequence?, i1: Int, i2: Int, i3: Int)
    {
    }

    override fun onTextChanged(cs: CharSequence?, i1: Int, i2: Int, i3: Int)
    {
    }

    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean
    {
        if (view != null && actionId == EditorInfo.IME_ACTION_NEXT)
        {
            val tagName = view.text.trim().toString()

            if (tagName.isNotEmpty())
            {
                if (tagName !in input.items)
                {
                    input.add(tagName)
                }
            }

            // The field is cleared on Next even when the tag was empty or already present;
            // returning false leaves the action unconsumed.
            view.text = null
        }

        return false
    }

    companion object
    {
        private val WHITESPACE = "\\s".toRegex()
    }
}
