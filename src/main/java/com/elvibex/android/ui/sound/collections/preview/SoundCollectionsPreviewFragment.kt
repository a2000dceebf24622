/*
 * Shows the media of one sound collection preview mode in a list, and turns the list's user events
 * into view model calls or playback commands on the host activity. The mode travels in the
 * fragment arguments that newInstance sets. The view model is shared with the activity through
 * Koin, so fragments for other modes use the same instance. On view creation the fragment
 * subscribes the view model to its mode, then observes that mode's sound data and the delegate's
 * event streams.
 */
package com.elvibex.android.ui.sound.collections.preview

import android.os.Bundle
import android.util.Log
import android.view.View

import com.elvibex.android.R
import com.elvibex.android.data.model.DownloadState
import com.elvibex.android.data.model.Media
import com.elvibex.android.extensions.getEnum
import com.elvibex.android.extensions.observe
import com.elvibex.android.extensions.putEnum
import com.elvibex.android.ui.MainActivity
import com.elvibex.android.ui.base.BaseSubTabFragment
import com.elvibex.android.ui.sound.collections.PreviewMode

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SoundCollectionsPreviewFragment: BaseSubTabFragment() {

    private val viewModel: SoundCollectionsPreviewViewModel by sharedViewModel()
    /**
     * Read from the arguments on each access; requireArguments throws if no arguments were set, as
     * newInstance does.
     */
    private val previewMode: PreviewMode get() = requireArguments().getEnum(PREVIEW_MODE)
    private val delegate = SoundCollectionsDelegate(R.id.recyclerView_main)

    init {
        addToLifecycle(delegate)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.subscribe(previewMode)
        observers()
    }

    private fun observers(){
        // The !! throws if soundMap holds no entry for this mode.
        observe(viewModel.soundMap[previewMode]!!, delegate::update)
        observe(delegate.onClickedFavorite, ::onClickedFavorite)
        // Remove and download clicks share one handler, which picks the action from the item's
        // download state rather than from the button pressed.
        observe(delegate.onRemove, ::onClickedDownload)
        observe(delegate.onDownload, ::onClickedDownload)
        observe(delegate.onSelectedAudio, ::onSelectedAudio)
        observe(delegate.onChangeMusicCurrentPosition, ::onChangeMusicCurrentPosition)
    }

    /**
     * An item in NONE is downloaded and one in DOWNLOADED is removed; DOWNLOADING only logs and
     * any other state does nothing, so clicks during a download start nothing new.
     */
    private fun onClickedDownload(data: Media){
        when(data.downloadState){
            DownloadState.NONE -> {
                viewModel.downloadFile(data, previewMode)
                Log.e("Debug", "Click download")
            }
            DownloadState.DOWNLOADED -> {
                viewModel.removeFile(data, previewMode)
                Log.e("Debug", "Click remove")
            }
            DownloadState.DOWNLOADING -> Log.e("Debug", "Click downloading")
            else -> {}
        }
    }

    private fun onClickedFavorite(data: Media){
        viewModel.setFavorite(data.filePath)
    }

    /**
     * The cast throws if the fragment is hosted by an activity other than MainActivity.
     */
    private fun onChangeMusicCurrentPosition(currentPosition: Int){
        (activity as MainActivity).setAudioPosition(currentPosition)
    }

    private fun onSelectedAudio(data: Media) {
        viewModel.onSelectedAudio(data)
        // The activity gets the audio only when the item has a local path, while the view model
        // learns of the selection either way.
        data.localPath?.apply {
            (activity as MainActivity).setAudio(this)
        }
    }


    companion object {
        private const val PREVIEW_MODE = "preview_mode"

        fun newInstance(mode: PreviewMode): SoundCollectionsPreviewFragment{
            val fragment = SoundCollectionsPreviewFragment()
            val bundle = Bundle()
            bundle.putEnum(PREVIEW_MODE, mode)
            fragment.arguments = bundle
            return fragment
        }
    }
}
