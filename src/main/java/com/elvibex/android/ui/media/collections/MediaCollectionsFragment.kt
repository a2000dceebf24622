/*
 * Shows one category's media as three tabbed preview pages and drives a view model that Koin
 * shares across the activity. newInstance stores the Category in the arguments. onViewCreated then
 * attaches the observers and runs configure, which starts the media load and wires the tabs and
 * buttons. The loading flag shows or hides the loading view, error messages become toasts, and
 * favorite mode swaps the favorites icon and text color. When the fragment is destroyed, favorite
 * mode is reset and the repository's media is cleared.
 */
package com.elvibex.android.ui.media.collections

import android.os.Bundle
import android.view.View

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.google.android.material.tabs.TabLayoutMediator
import com.elvibex.android.R
import com.elvibex.android.data.model.Category
import com.elvibex.android.data.model.Media
import com.elvibex.android.extensions.observe
import com.elvibex.android.extensions.toast
import com.elvibex.android.ui.MainActivity
import com.elvibex.android.ui.base.BaseFragment
import com.elvibex.android.utils.FileUtils

import kotlinx.android.synthetic.main.fragment_media_collections.view.*

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class MediaCollectionsFragment :
    BaseFragment(R.layout.fragment_media_collections) {

    private val viewModel: MediaSharedViewModel by sharedViewModel()

    companion object {
        fun newInstance(category: Category) = MediaCollectionsFragment().apply {
            arguments = Bundle().apply {
                // The key is Category's simple class name, and getCategory reads with the same
                // key. Its !! means the fragment must be built through newInstance.
                putParcelable(Category::class.java.simpleName, category)
            }
        }
    }

    // Lets the user pick an image or video of their own and hands its path to the activity
    private val getContent = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri ->
        uri?.let {
            // A null or empty path is dropped silently, and nothing reaches the activity.
            FileUtils.getPath(requireContext(), it)?.let { path ->
                if (path.isNotEmpty()) {
                    // Any path that Media.uriIsImage rejects is treated as a video.
                    if (Media.uriIsImage(path))
                        (activity as MainActivity).setImage(path)
                    else (activity as MainActivity).setVideo(path)
                }
            }
        }
    }

    private fun getCategory() =
        requireArguments().getParcelable<Category>(Category::class.java.simpleName)!!

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        observers()
        configure()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model outlives this fragment, so favorite mode and the loaded media are reset
        // here for the next opening.
        viewModel.clearFavorites()
    }

    private fun configure() {
        viewModel.getMedias(getCategory())

        // The adapter is tied to this fragment, so the page fragments follow its lifecycle.
        requireView().viewPager.adapter = CollectionPreviewAdapter(this)

        // Tab titles are indexed by position in the same order the adapter uses, so position 1
        // gets "Photo Preview".
        TabLayoutMediator(
            requireView().tabLayout,
            requireView().viewPager
        ) { tab, position ->
            tab.text = PreviewMode.values()[position].title
        }.attach()

        requireView().nameTV.text = getCategory().name

        requireView().closeBtn.setOnClickListener {
            (activity as MainActivity).showHideMediaFragment(false)
        }

        requireView().backLayout.setOnClickListener {
            // The safe call means nothing happens if the fragment is no longer attached.
            activity?.onBackPressed()
        }

        requireView().favoritesLayout.setOnClickListener {
            viewModel.toggleFavorites()
        }

        requireView().yourLayout.setOnClickListener {
            // The two MIME patterns let the picker offer videos and images together. The picked
            // document is handled by getContent.
            getContent.launch(arrayOf("video/*", "image/*"))
        }
    }

    private fun observers() {
        with(viewModel) {
            observe(isLoading) {
                requireView().loadingView.isVisible = it
            }

            observe(errorMessage) {
                if (it.isNotEmpty()) {
                    toast(it)
                    // LiveData re-sends its last value to new observers, so clearing it stops the
                    // same toast from appearing again.
                    errorMessage.value = null
                }
            }

            observe(isFavoriteMode()) {
                val favoriteDrawable =
                    if (it) R.drawable.ic_favorite_active else R.drawable.ic_favorite_inactive
                val favoriteColorRes =
                    if (it) R.color.favorite_active_color else R.color.blackOpacity50
                requireView().favoritesIconIV.setImageResource(favoriteDrawable)
                requireView().favoritesTV.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        favoriteColorRes
                    )
                )
            }

        }
    }
}
