/*
 * Shows the media list for one preview mode through a delegate, and turns the delegate's click
 * events into view-model calls or into calls on the hosting activity. newInstance puts the mode in
 * the arguments bundle, and previewMode reads it back each time it is used. The view model is
 * activity-scoped through Koin's sharedViewModel, so every instance of this fragment shares its
 * state. onViewCreated subscribes for the mode before any observer is attached.
 */
package com.elvibex.android.ui.media.collections.preview

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View

import com.elvibex.android.R
import com.elvibex.android.data.model.DownloadState
import com.elvibex.android.data.model.Media
import com.elvibex.android.extensions.observe
import com.elvibex.android.extensions.putEnum
import com.elvibex.android.ui.MainActivity
import com.elvibex.android.ui.base.BaseSubTabFragment
import com.elvibex.android.ui.media.collections.PreviewMode

import java.io.File

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class MediaCollectionsPreviewFragment : BaseSubTabFragment() {

	companion object {

		private const val PREVIEW_MODE = "preview_mode"

		fun newInstance(mode: PreviewMode): MediaCollectionsPreviewFragment {
			return MediaCollectionsPreviewFragment().apply {
				arguments = Bundle().apply {
					putEnum(PREVIEW_MODE, mode)
				}
			}
		}
	}

	private val viewModel by sharedViewModel<MediaCollectionsPreviewViewModel>()

	/**
	 * Added to the lifecycle in init, before any view exists.
	 */
	private val delegate = MediaCollectionsDelegate(R.id.recyclerView_main)

	init {
		addToLifecycle(delegate)
	}

	/**
	 * Throws if the arguments lack the key, or if the stored name matches no PreviewMode.
	 */
	private val previewMode: PreviewMode
		get() = requireArguments()
			.getString(PREVIEW_MODE)!!
			.let { PreviewMode.valueOf(it) }

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// observers reads mediaMap[previewMode] with !!, so that entry must exist by then, which
		// is why subscribe runs first.
		viewModel.subscribe(previewMode)
		observers()
	}

	private fun observers() {
		observe(viewModel.mediaMap[previewMode]!!, delegate::update)
		observe(delegate.onClickedFavorite, ::onClickedFavorite)
		observe(delegate.onClickedPlay, ::onClickedPlay)
		// Removing and downloading share one handler that acts on the current download state
		observe(delegate.onRemove, ::onClickedDownload)
		observe(delegate.onDownload, ::onClickedDownload)
		observe(delegate.onSelectedVideo, ::onSelectedVideo)
	}

	private fun onClickedDownload(data: Media) {
		// DOWNLOADED removes and NONE downloads, so one button flips between the two; DOWNLOADING
		// only logs.
		when (data.downloadState) {
			DownloadState.DOWNLOADING -> Log.e("Debug", "Click downloading")
			DownloadState.DOWNLOADED -> {
				viewModel.removeFile(data, previewMode)
				Log.e("Debug", "Click remove")
			}
			DownloadState.NONE -> {
				viewModel.downloadFile(data, previewMode)
				Log.e("Debug", "Click download")
			}
			else -> {
			}
		}
	}

	private fun onClickedFavorite(data: Media) {
		viewModel.setFavorite(data.filePath)
	}

	private fun onSelectedVideo(data: Media) {
		// Does nothing without a local copy. Images get the raw path, and videos get a file URI
		// built from it.
		data.localPath?.let {
			val uri = Uri.fromFile(File(it)).toString()
			if (data.filePathIsImage) {
				(activity as MainActivity).setImage(it)
			} else {
				(activity as MainActivity).setVideo(uri)
			}
		}
	}

	/**
	 * Plays from filePath, not from the local copy used by onSelectedVideo.
	 */
	private fun onClickedPlay(data: Media) {
		(activity as MainActivity).setVideo(data.filePath)
	}

}
