/*
 * Shows a list of Media as preview cards in a RecyclerView that is looked up by id once the
 * fragment's view exists, and turns taps on each card into one-shot events. Callers push new lists
 * through update, which hands them to the observable list that the LastAdapter is built on. The
 * RecyclerView is kept in an atomic reference from viewCreated until viewDestroyed, so the adapter
 * can be detached on teardown. Image items load straight into the card, while other items load a
 * single video frame and show a play button.
 */
package com.elvibex.android.ui.media.collections.preview

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.github.nitrico.lastadapter.LastAdapter
import com.elvibex.android.BR
import com.elvibex.android.R
import com.elvibex.android.data.model.DownloadState
import com.elvibex.android.data.model.Media
import com.elvibex.android.databinding.ItemVideoPreviewBinding
import com.elvibex.android.utils.SingleLiveEvent
import com.elvibex.android.utils.ViewDelegate
import com.elvibex.android.utils.list.AsyncDiffObservableList
import java.util.concurrent.atomic.AtomicReference

class MediaCollectionsDelegate(private val id: Int) : ViewDelegate() {
    private val items = AsyncDiffObservableList<Media>()
    private val lastAdapter = mapMedia(LastAdapter(items, BR.item))
    /**
     * Holds the RecyclerView only while the view exists, and is null before viewCreated and after
     * viewDestroyed.
     */
    private val mediaList = AtomicReference<RecyclerView?>()
    val onClickedPlay = SingleLiveEvent<Media>()
    val onClickedFavorite = SingleLiveEvent<Media>()
    val onSelectedVideo = SingleLiveEvent<Media>()
    val onRemove = SingleLiveEvent<Media>()
    val onDownload = SingleLiveEvent<Media>()

    fun update(media: List<Media>) {
        items.update(media)
    }

    override fun viewCreated(fragment: Fragment, view: View) {
        super.viewCreated(fragment, view)

        val rv = view.findViewById<RecyclerView>(id)
        mediaList.set(rv)
        rv.itemAnimator = null
        rv.adapter = lastAdapter
    }

    override fun viewDestroyed(fragment: Fragment) {
        // getAndSet clears the reference and returns the old view in one step, so a destroy
        // without an earlier create does nothing.
        mediaList.getAndSet(null)?.also {
            it.adapter = null
        }
        super.viewDestroyed(fragment)
    }

    private fun mapMedia(adapter: LastAdapter): LastAdapter {
        adapter.map<Media, ItemVideoPreviewBinding>(
            R.layout.item_video_preview
        ) {
            onBind {
                val binding = it.binding
                // Every bound row is expected to carry an item, and a row without one throws here.
                val data = it.binding.item!!

                if (data.filePathIsImage) {
                    Glide.with(context)
                        .load(data.filePath)
                        .placeholder(R.drawable.ic_library)
                        .into(binding.imageIV)
                    binding.playIV.visibility = View.GONE
                } else {
                    // video thumbnail frame taken at a time derived from the list position
                    val frameTime = it.layoutPosition.toLong() * 1000
                    // Glide reads this value as microseconds, so position 3 gives 3000, which is a
                    // frame 3 ms into the video.
                    val options = RequestOptions().frame(frameTime)

                    Glide.with(context)
                        .load(data.filePath)
                        .apply(options)
                        .placeholder(R.drawable.ic_library)
                        .into(binding.imageIV)
                    binding.playIV.visibility = View.VISIBLE
                }

                // Listeners are set again on every bind, so a recycled row posts its current item
                // and not the one it showed before.
                binding.playIV.setOnClickListener {
                    onClickedPlay.postValue(data)
                }

                binding.favoritesIV.setOnClickListener {
                    onClickedFavorite.postValue(data)
                }

                binding.deleteIV.setOnClickListener {
                    onRemove.postValue(data)
                }

                binding.downloadIV.setOnClickListener {
                    onDownload.postValue(data)
                }
            }

            onClick {
                val item = it.binding.item!!
                // Only downloaded items emit a selection, and taps on any other item are ignored.
                if (item.downloadState == DownloadState.DOWNLOADED) {
                    onSelectedVideo.postValue(item)
                }
            }
        }

        return adapter
    }
}
