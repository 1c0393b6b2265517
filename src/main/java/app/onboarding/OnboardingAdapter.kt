/*
 * Supplies the eight fixed onboarding pages to a RecyclerView, where each position has its own
 * view type, layout and stable id, and all wiring is done when the view is created. Pages 0 and 7
 * share an author carousel. bindAuthors looks up three image and caption pairs, fills in the
 * captions and attaches a listener that is given the adapter, the views and a start index, and
 * startCarousel cycles those pairs through getImagePair. Page 6 loops a muted video. Page 7 sets
 * up either a start action or a sign-in action, plus an environment chooser whose visibility
 * depends on the stored prod flag.
 */
package app.onboarding

import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.evrivel.realityscan.OnboardingActivity
import com.evrivel.realityscan.R
import com.evrivel.realityscan.api.functions.UcsApi
import com.evrivel.realityscan.databinding.ItemOnboard1StartBinding
import com.evrivel.realityscan.databinding.ItemOnboard2Binding
import com.evrivel.realityscan.databinding.ItemOnboard6PointcloudBinding
import com.evrivel.realityscan.databinding.ItemOnboard7ShareBinding
import com.evrivel.realityscan.databinding.ItemOnboard8LoginBinding
import com.google.android.gms.internal.measurement.b4_2
import app.scan.ui.AbstractCaptureBinding
import app.scan.ui.AbstractCaptureButtonsBinding
import app.scan.ui.AbstractProBinding
import app.ui.TapCounterListener
import app.view.ViewAttachCallbacks
import kotlinx.coroutines.delay
import pages.PageItem

/**
 * The activity supplies strings, sign-in state, the environment flag and the click targets, and
 * the count of 8 must match the branches 0 to 7 in onCreateViewHolder, or creation throws.
 */
class OnboardingAdapter(val activity: OnboardingActivity) : RecyclerView.Adapter<ItemViewHolder>() {
    override fun getItemCount(): Int = 8

    /**
     * The ids come straight from the position, which is consistent only because the item count is
     * fixed at eight and pages are never inserted or moved.
     */
    init {
        setHasStableIds(true)
    }

    /**
     * Returning the position makes every page its own view type, so onCreateViewHolder picks one
     * layout per page; for example, position 4 inflates the autocapture layout.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding: ViewBinding = when (viewType) {
            // Page 0 starts the carousel at index 0, so it first shows imageView1 with the first
            // author caption.
            0 -> ItemOnboard1StartBinding.inflate(inflater, parent, false).also {
                bindAuthors(it, 0)
            }
            1 -> ItemOnboard2Binding.inflate(inflater, parent, false)
            2 -> DataBindingUtil.inflate<AbstractProBinding>(inflater, R.layout.item_onboard3_pro, parent, false)
            3 -> DataBindingUtil.inflate<AbstractCaptureBinding>(inflater, R.layout.item_onboard4_masking, parent, false)
            4 -> DataBindingUtil.inflate<AbstractCaptureButtonsBinding>(inflater, R.layout.item_onboard5_autocapture, parent, false)
            5 -> ItemOnboard6PointcloudBinding.inflate(inflater, parent, false)
            6 -> {
                val binding = ItemOnboard7ShareBinding.inflate(inflater, parent, false)
                binding.also { vh ->
                    vh.videoView.apply {
                        // The video loops with both channels at volume 0.
                        setOnPreparedListener { mp ->
                            mp.isLooping = true
                            mp.setVolume(0f, 0f)
                        }
                        // AUDIOFOCUS_NONE, available from API 26, keeps the VideoView from
                        // requesting audio focus when the silent clip starts.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)
                        }
                        // Video resource referenced by its numeric id
                        setVideoURI(Uri.parse("android.resource://" + binding.root.context.packageName + "/2131951624"))
                        addOnAttachStateChangeListener(ViewAttachCallbacks(1))
                    }
                }
            }
            7 -> {
                val binding = ItemOnboard8LoginBinding.inflate(inflater, parent, false)
                binding.also { vh ->
                    bindAuthors(vh, 1)
                    vh.buttonDiscover.setOnClickListener(OnboardingClickListener(vh, activity))
                    // A signed-in user gets a start label bound to ActivityFinishListener;
                    // otherwise the same button signs in, and only in that case are the
                    // environment controls configured.
                    if (activity.isSignedIn()) {
                        binding.buttonSignIn.apply {
                            text = activity.getString(R.string.onboarding_start)
                            setOnClickListener(ActivityFinishListener(activity, 1))
                        }
                    } else {
                        binding.buttonSignIn.apply {
                            text = activity.getString(R.string.onboarding_signIn)
                            setOnClickListener(OnboardingClickListener(activity, vh))
                        }
                        // The stored environment's prod flag drives both the activity flag and the
                        // chooser: outside production the button shows at once, and in production
                        // it stays hidden until the logo's touch listener runs its callback. The
                        // cast throws if load returns a type other than UcsApi.
                        val prod = (EnvironmentStore.load(activity) as UcsApi).prod
                        activity.isDevelopmentEnvironment = !prod
                        if (!prod) {
                            binding.buttonChooseEnvironment.setVisibility(View.VISIBLE)
                        }
                        else {
                            binding.imageViewLogo.setOnTouchListener(TapCounterListener { vh.buttonChooseEnvironment.visibility = View.VISIBLE })
                        }
                        binding.buttonChooseEnvironment.apply {
                            // The label is chosen once, here, from isDevelopmentEnvironment, and
                            // the chooser is given the adapter and this binding.
                            setOnClickListener { showEnvironmentChooser(activity, this@OnboardingAdapter, vh) }
                            text = activity.getString(
                                if (activity.isDevelopmentEnvironment) R.string.onboarding_environmentDevelopment
                                else R.string.onboarding_environmentProduction
                            )
                        }
                        ViewCompat.setOnApplyWindowInsetsListener(binding.layoutEnvironmentWrapper) { view, insets ->
                            // The top margin tracks the status bar, and the insets are reported as consumed.
                            (view.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                                insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
                            // Changing a field of the existing layout params does not trigger a
                            // layout pass by itself, so requestLayout is needed for the new margin
                            // to apply.
                            view.requestLayout()
                            WindowInsetsCompat.CONSUMED
                        }
                        binding.layoutEnvironmentWrapper.addOnAttachStateChangeListener(ViewAttachCallbacks(2))
                    }
                }
            }
            else -> throw RuntimeException("Invalid view type: $viewType")
        }
        // Only the root view is kept in the holder, and the binding objects are dropped after
        // setup.
        return ItemViewHolder(binding.root)
    }

    /**
     * Left empty because each page is fully wired in onCreateViewHolder and nothing depends on the
     * bound position.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
    }

    /**
     * Works on any binding whose root holds the six author ids, using lookup by id instead of
     * typed fields so that the page 0 and page 7 bindings can share it; a missing id throws
     * NullPointerException naming the resource.
     */
    fun bindAuthors(binding: ViewBinding, startIndex: Int) {
        val root = binding.root
        val imageView1 = ViewBindings.findChildViewById<ImageView>(root, R.id.imageView1)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.imageView1))
        val imageView2 = ViewBindings.findChildViewById<ImageView>(root, R.id.imageView2)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.imageView2))
        val imageView3 = ViewBindings.findChildViewById<ImageView>(root, R.id.imageView3)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.imageView3))
        val author1 = ViewBindings.findChildViewById<TextView>(root, R.id.textView_author1)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.textView_author1))
        val author2 = ViewBindings.findChildViewById<TextView>(root, R.id.textView_author2)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.textView_author2))
        val author3 = ViewBindings.findChildViewById<TextView>(root, R.id.textView_author3)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.textView_author3))
        val authors = PageItem(imageView1, imageView2, imageView3, author1, author2, author3)

        // Each caption formats onboarding_author with one name, so AUTHOR_NAMES needs at least
        // three entries.
        author1.setText(activity.getString(R.string.onboarding_author, OnboardingActivity.AUTHOR_NAMES[0]))
        author2.setText(activity.getString(R.string.onboarding_author, OnboardingActivity.AUTHOR_NAMES[1]))
        author3.setText(activity.getString(R.string.onboarding_author, OnboardingActivity.AUTHOR_NAMES[2]))
        // The carousel is tied to the root's attach state, and the listener receives the activity,
        // the adapter, the six views and the start index.
        binding.root.addOnAttachStateChangeListener(
            AttachStateListener(
                activity,
                this@OnboardingAdapter,
                authors,
                startIndex
            )
        )
    }

    companion object {
        // Endlessly cycles through the three author images, cross-fading into the next one
        @JvmStatic
        suspend fun startCarousel(adapter: OnboardingAdapter, authors: PageItem, startIndex: Int) {
            // startIndex is used unchecked on the first pass, so it must be 0, 1 or 2, or
            // getImagePair throws; later indices stay in range through modulo 3. Example: start 1
            // gives i=1, i2=2, i3=0, then i=2, i2=0, i3=1.
            var i = startIndex
            // The loop has no exit and ends only when the calling coroutine is cancelled, which
            // delay responds to.
            while (true) {
                val i2 = (i + 1) % 3
                val i3 = (i2 + 1) % 3
                val (image, text) = getImagePair(authors, i)
                // Setting alpha and visibility directly on each pass restores the pair that faded
                // in on the previous pass and hides the pair shown before it, so only pair i is
                // visible.
                image.alpha = 1f
                text.alpha = 1f
                image.setVisibility(View.VISIBLE)
                text.setVisibility(View.VISIBLE)
                // The current and incoming images differ only in the argument passed to b4_2.a for
                // elevation, 0.0f here and 1.0f for the incoming one.
                image.elevation = b4_2.a(image.context, 0.0f)

                val (nextImage, nextText) = getImagePair(authors, i2)
                nextImage.setVisibility(View.GONE)
                nextText.setVisibility(View.GONE)

                val (lastImage, lastText) = getImagePair(authors, i3)
                lastImage.setVisibility(View.GONE)
                lastText.setVisibility(View.GONE)

                // Waiting display minus fade, then the full fade, makes each pass last
                // AUTHOR_DISPLAY_DURATION; for example, 5000 ms display and 1000 ms fade give 4000
                // ms still, then 1000 ms of transition.
                delay(OnboardingActivity.AUTHOR_DISPLAY_DURATION - OnboardingActivity.AUTHOR_FADE_DURATION)

                // Only the outgoing caption fades out, over half the fade time, while the outgoing
                // image stays at alpha 1 until the next pass hides it. The apply block runs at
                // once, so the incoming image fades in over the full fade time in parallel.
                getImagePair(authors, i).second.animate().alpha(0.0f)
                    .setDuration(OnboardingActivity.AUTHOR_FADE_DURATION.inWholeMilliseconds / 2).apply {
                        val (incomingImage, incomingText) = getImagePair(authors, i2)
                        incomingImage.alpha = 0.0f
                        incomingText.alpha = 0.0f
                        incomingImage.setVisibility(View.VISIBLE)
                        incomingText.setVisibility(View.VISIBLE)
                        incomingImage.setElevation(b4_2.a(incomingImage.context, 1.0f))
                        incomingImage.animate().alpha(1.0f)
                            .setDuration(OnboardingActivity.AUTHOR_FADE_DURATION.inWholeMilliseconds)
                        // Then the incoming caption fades in over the other half.
                        withEndAction {
                            // withEndAction belongs to the outgoing caption's animator, so with a
                            // 1000 ms fade the caption goes out from 0 to 500 ms and the new one
                            // comes in from 500 to 1000 ms, while the image fades in from 0 to
                            // 1000 ms.
                            incomingText.animate().alpha(1.0f)
                                .setDuration(OnboardingActivity.AUTHOR_FADE_DURATION.inWholeMilliseconds / 2)
                        }
                    }
                // Waiting the full fade lets the animations finish before the next pass sets alpha
                // and visibility directly.
                delay(OnboardingActivity.AUTHOR_FADE_DURATION)
                i = i2
            }
        }

        /**
         * Maps indices 0 to 2 to the matching numbered image and caption views, and any other
         * index throws.
         */
        fun getImagePair(authors: PageItem, i: Int): Pair<ImageView, TextView> =
            when (i) {
                0 -> Pair(authors.imageView1, authors.authorView1)
                1 -> Pair(authors.imageView2, authors.authorView2)
                2 -> Pair(authors.imageView3, authors.authorView3)
                else -> throw RuntimeException("Invalid image view index: $i")
            }
    }
}
