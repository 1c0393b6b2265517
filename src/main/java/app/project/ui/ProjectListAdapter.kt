/*
 * Binds each LocalProject list item into a project tile and gives it a stable id derived from its
 * UUID. The Glide request manager is created on the first bind and reused, both to load covers and
 * to cancel them when a view is recycled. bindItem fetches the cover synchronously and loads it
 * with a version signature and optional rotation. It then fills the tile's fields from the
 * project's state, links, timestamps, creation date, size and capture count. onCreateViewHolder
 * attaches the click listeners once per holder, so bindItem only changes data.
 */
package app.project.ui

import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.viewbinding.ViewBinding
import app.camera2.ObjectHolder
import app.scan.ui.CaptureItemBinding
import app.scan.ui.TextItemBinding
import app.ui.DateFormats
import app.ui.getStateText
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.signature.ObjectKey
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.data.ActiveState
import com.evrivel.realityscan.project.data.CompleteState
import com.evrivel.realityscan.project.data.DownloadFailedState
import com.evrivel.realityscan.project.data.DownloadingState
import com.evrivel.realityscan.project.data.FailedState
import com.evrivel.realityscan.project.data.FinalizingState
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.project.data.LocalProjectCover
import com.evrivel.realityscan.project.data.ShareFailedState
import com.evrivel.realityscan.project.data.SharingState
import com.evrivel.realityscan.project.data.UploadFailedState
import com.evrivel.realityscan.project.data.Uploading
import com.evrivel.realityscan.util.CaptureListAdapter
import com.evrivel.realityscan.util.ItemViewHolder
import com.evrivel.realityscan.util.ListItem
import com.evrivel.realityscan.util.RotateTransformation
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runBlocking
import java.util.Date
import java.util.UUID

class ProjectListAdapter: CaptureListAdapter() {
    /**
     * Stays null until the first bindItem, so onViewRecycled does nothing for views recycled
     * before any bind.
     */
    private var glideManager: RequestManager? = null
    lateinit var binding: ProjectListCallback
    var helper: ProjectContextMenu? = null
    var darkMode: Boolean = false
    /** Set while the device is offline. */
    var offline = false
    /**
     * getItemId asks this holder for the Long id of each project UUID.
     */
    private val idMapper = ObjectHolder<UUID>()

    init {
        // This is set in init because RecyclerView rejects a change to stable ids once the adapter
        // has registered observers.
        setHasStableIds(true)
    }

    /**
     * The position goes through itemIndex before indexing items. Every item's data must be a
     * LocalProject, or this cast throws.
     */
    override fun getItemId(position: Int): Long = idMapper.getIdForUuid((items[itemIndex(position)].data as LocalProject).uuid)

    override fun onViewRecycled(holder: ItemViewHolder) {
        // Cancels any pending cover load into this view, so a reused holder does not briefly show
        // the previous project's cover.
        glideManager?.clear((holder.binding as TextItemBinding).secondaryIcon)
    }

    override fun bindItem(viewHolder: ItemViewHolder, item: ListItem, position: Int) {
        val glide = glideManager ?: Glide.with(viewHolder.itemView.context).also {
            glideManager = it
        }
        val data = viewHolder.binding as TextItemBinding
        val checked = selectionMode
        // runBlocking makes the calling thread wait until getCoverImage returns. A null cover
        // gives a null file, version 0 and rotation 0.
        val localProjectCover = runBlocking(EmptyCoroutineContext) {
            (item.data as LocalProject).getCoverImage()
        } as LocalProjectCover?
        val rotation = localProjectCover?.rotation ?: 0
        val coverData = localProjectCover?.file
        // The version in the signature makes Glide treat a new version of the same cover file as a
        // separate cache entry.
        val request = glide.load(coverData)
            .signature(ObjectKey(localProjectCover?.version ?: 0L))
            .run {
                // The transformation is applied only for a non-zero angle. For example, 90 adds
                // RotateTransformation(90f), while 0 keeps the request as it is.
                if (rotation != 0) {
                    transform(RotateTransformation(rotation.toFloat()))
                } else {
                    this
                }
            }
        request.into(data.secondaryIcon)

        val project = item.data as LocalProject
        // A complete remote state with no supported process build is shown as ActiveState, so the
        // tile gets the neutral text and colour.
        val stateToShow =
            if (project.remoteState == CompleteState && !project.hasSupportedProcessBuild)
                ActiveState
            else
                project.state

        val captureData = data as CaptureItemBinding
        captureData.checked = checked
        captureData.primaryEnabled = item.selected
        captureData.secondaryEnabled = project.exportLink != null
        // Both links and timestamps must agree. For example, publish 100 and crop 200 enable this,
        // while equal values or a null export link disable it.
        captureData.tertiaryEnabled = project.exportLink != null &&
                project.lastSketchfabPublishTimestamp <
                project.lastCropTimestamp
        captureData.primaryText = project.displayName
        captureData.secondaryText = stateToShow.getStateText(data.root.context, darkMode)
        captureData.iconResId =
            ContextCompat.getColor(data.root.context, when (stateToShow) {
                CompleteState -> R.color.project_state_success
                is DownloadingState, is SharingState, is Uploading, is FinalizingState -> R.color.project_state_progress
                FailedState, UploadFailedState, DownloadFailedState, ShareFailedState -> R.color.project_state_failed
                ActiveState -> R.color.project_state_other
            })
        // The fields above are written without dirty bits, so the whole card is bound again.
        captureData.invalidateAll()

        val date = project.created
        // Days are compared as formatted strings, so their equality depends on the pattern of
        // dateFormat. Yesterday is taken as now minus 86,400,000 ms, which is 24 hours.
        data.setPrimaryText(DateFormats.dateFormat.run {
            val formattedDate = format(date)
            when {
                formattedDate == format(Date()) -> {
                    data.root.context.getString(R.string.general_date_today)
                }
                formattedDate == format(Date(System.currentTimeMillis() - 86_400_000)) -> {
                    data.root.context.getString(R.string.general_date_yesterday)
                }
                else -> {
                    formattedDate
                }
            }
        })
        data.setHint(
            Formatter.formatShortFileSize(
                data.root.context,
                project.sizeBytes
            ))
        // The count is passed twice: once to choose the plural form and once as the number in the
        // text.
        data.setSecondaryText(viewHolder.itemView.context.resources.getQuantityString(
            R.plurals.projectList_images,
            project.captureCount.get(),
            project.captureCount.get()))

    }

    override fun onCreateItemViewHolder(parent: ViewGroup): ViewBinding {
        return DataBindingUtil.inflate<TextItemBinding>(LayoutInflater.from(parent.context), R.layout.item_project_tile, parent, false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // super creates the holder, and its binding comes from onCreateItemViewHolder.
        val holder = super.onCreateViewHolder(parent, viewType)
        (holder.binding as TextItemBinding).apply {
            // Each listener gets the holder and this adapter, and the number argument is passed on
            // to those classes.
            primaryModel = LongClickListenerAdapter(this@ProjectListAdapter, holder, 1)
            primaryStyle = ProjectRowClickListener(holder, this@ProjectListAdapter, 0)
            secondaryStyle = ProjectRowClickListener(holder, this@ProjectListAdapter, 1)
            // The check box acts as a tap on its row, which toggles it in selection mode.
            itemModel = View.OnClickListener { holder.itemView.performClick() }
        }
        return holder
    }


}
