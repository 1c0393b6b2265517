/*
 * Keeps one untyped list that callers use in one of three ways. It can hold flat name/value string
 * pairs, which add, set and removeByName edit and stringArray copies out. It can hold path trim
 * steps, which transformPath applies. It can hold LocalProjectState objects, which the class
 * queries search. Each method casts entries to the kind it expects, so the list must hold only
 * that kind for the methods called on it, or a ClassCastException follows.
 */
package app.paths

import android.graphics.Path
import app.graphics.PathUtils
import app.http.HttpHeaders
import app.state.LocalProjectState
import com.google.android.gms.internal.mlkit_vision_face_bundled.kd_2

class HeaderList {
	@JvmField
	val entries: ArrayList<Any>

	constructor(kind: Int) {
		// Kind 4 sets the starting capacity to 20; every other kind starts with the default
		// capacity.
		entries = when (kind) {
			1 -> ArrayList()
			4 -> ArrayList(20)
			else -> ArrayList()
		}
	}

	constructor(list: List<Any>) {
		entries = ArrayList(list)
	}

	/**
	 * Keeps the given list itself, so later edits show through both references; the List
	 * constructor copies instead.
	 */
	constructor(entries: ArrayList<Any>) {
		this.entries = entries
	}

	companion object {
		@JvmStatic
		fun describeTypes(c: HeaderList): String {
			val names = ArrayList<String>()
			for (item in c.entries) {
				names.add((item as LocalProjectState).javaClass.getSimpleName())
			}
			val sb = StringBuilder()
			val iter = names.iterator()
			// Joins the names with " | ", e.g. entries of types A and B give "A | B"; an empty
			// list gives "".
			if (iter.hasNext()) {
				while (true) {
					sb.append(iter.next())
					if (!iter.hasNext()) {
						break
					}
					sb.append(" | ")
				}
			}
			return sb.toString()
		}
	}

	/** Добавляет пару имя/значение. */
	fun add(name: String, value: String) {
		kd_2.a(this, name, value)
	}

	/** Применяет к пути шаги списка в обратном порядке, пропуская шаги с выставленным флагом [CompositeStep.enabled]. */
	fun transformPath(path: Path) {
		val size = entries.size
		for (i in size - 1 downTo 0) {
			// Steps are walked from last to first, and null entries are skipped.
			val step = entries[i] as CompositeStep? ?: continue
			if (!step.enabled) {
				// Start and end are divided by 100 and offset by 360, e.g. start 25 gives 0.25 and
				// offset 90 gives 0.25.
				PathUtils.applyTrim(
					path,
					step.start.floatValue() / 100.0f,
					step.end.floatValue() / 100.0f,
					step.offset.floatValue() / 360.0f,
				)
			}
		}
	}

	/** Снимок пар [name, value, ...] в виде [HttpHeaders]. */
	@Suppress("UNCHECKED_CAST")
	val stringArray: HttpHeaders
		get() = HttpHeaders((entries as List<String>).toTypedArray())

	fun hasInstanceOf(c: Class<*>): Boolean {
		for (item in entries) {
			if (c.isAssignableFrom((item as LocalProjectState).javaClass)) {
				return true
			}
		}
		return false
	}

	/**
	 * Matches the exact class only, unlike hasInstanceOf and filterByClass, which also accept
	 * subclasses.
	 */
	fun findByClass(c: Class<*>): LocalProjectState? {
		for (item in entries) {
			val state = item as LocalProjectState
			if (state.javaClass == c) {
				return state
			}
		}
		return null
	}

	fun filterByClass(c: Class<*>): ArrayList<Any> {
		val result = ArrayList<Any>()
		for (item in entries) {
			val state = item as LocalProjectState
			if (c.isAssignableFrom(state.javaClass)) {
				result.add(state)
			}
		}
		return result
	}

	fun removeByName(name: String) {
		var i = 0
		while (i < entries.size) {
			if (name.equals(entries[i] as String, ignoreCase = true)) {
				entries.removeAt(i)
				entries.removeAt(i)
				// Stepping back two and then forward two leaves i on the pair that slid into
				// place, e.g. [a,1,A,2,b,3] with name a ends as [b,3].
				i -= 2
			}
			i += 2
		}
	}

	/** Удаляет все пары с этим именем (регистронезависимо) и добавляет новую пару. */
	fun set(name: String, value: String) {
		kd_2.b(name)
		kd_2.c(value, name)
		// Removing first leaves only the new pair under this name.
		removeByName(name)
		kd_2.a(this, name, value)
	}
}
