package pages

import android.widget.ImageView
import android.widget.TextView

/** The author carousel of an onboarding page: three images, each with its author's caption. */
class PageItem(
    val imageView1: ImageView,
    val imageView2: ImageView,
    val imageView3: ImageView,
    val authorView1: TextView,
    val authorView2: TextView,
    val authorView3: TextView,
)
