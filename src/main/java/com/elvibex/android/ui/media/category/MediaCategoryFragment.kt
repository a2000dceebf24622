/*
 * Shows media categories in a list and lets the user either open a category or pick an image or
 * video from the device. Categories come from the shared view model: `viewModel.categories` feeds
 * `items`, which `lastAdapter` renders into `contentRV`. Tapping a row goes through `onClicked`,
 * which swaps in `MediaCollectionsFragment`. A picked document is turned into a file path and
 * passed to the hosting `MainActivity` as an image or a video.
 */
package com.elvibex.android.ui.media.category

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import com.github.nitrico.lastadapter.LastAdapter
import com.elvibex.android.BR
import com.elvibex.android.R
import com.elvibex.android.data.model.Category
import com.elvibex.android.data.model.Media
import com.elvibex.android.databinding.ItemMediaCategoryBinding
import com.elvibex.android.extensions.observe
import com.elvibex.android.extensions.toast
import com.elvibex.android.ui.MainActivity
import com.elvibex.android.ui.media.collections.MediaCollectionsFragment
import com.elvibex.android.utils.FileUtils
import com.elvibex.android.utils.list.AsyncDiffObservableList
import kotlinx.android.synthetic.main.fragment_media_category.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class MediaCategoryFragment : Fragment(), OnClickItemListener {

    private val viewModel: MediaCategoryViewModel by sharedViewModel()

    companion object {
        fun newInstance(): MediaCategoryFragment =
            MediaCategoryFragment()

        // Rows are matched by `categoryId`, so a category whose fields change is diffed as an
        // update of the same row rather than a removal plus an insertion.
        val CATEGORY_COMPARATOR = object : DiffUtil.ItemCallback<Category>() {
            override fun areItemsTheSame(oldItem: Category, newItem: Category): Boolean =
                oldItem.categoryId == newItem.categoryId

            override fun areContentsTheSame(oldItem: Category, newItem: Category): Boolean =
                oldItem == newItem
        }
    }

    private val items = AsyncDiffObservableList<Category>()

    private val lastAdapter = LastAdapter(items, BR.item, false)
        .mapCategory()

    /**
     * This is registered as a field initializer because the Activity Result API requires
     * registration before the fragment is started. A null uri, as when the picker is cancelled,
     * does nothing.
     */
    private val getContent = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        uri?.let {
            val path = FileUtils.getPath(requireContext(), uri)
            // A null or empty path is ignored, and any path that `Media.uriIsImage` rejects is
            // treated as a video.
            if (!path.isNullOrEmpty()){
                if (Media.uriIsImage(path)) {
                    (activity as MainActivity).setImage(path)
                } else {
                    (activity as MainActivity).setVideo(path)
                }
            }
        }
    }

    private fun LastAdapter.mapCategory() = map<Category, ItemMediaCategoryBinding>(R.layout.item_media_category) {
        onClick {
            // Rows with no bound item ignore the click.
            it.binding.item?.let { item -> onClicked(item) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_media_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // `configure` runs before `observers`, so the adapter is attached to `contentRV` before
        // the first category list arrives.
        configure()
        observers()
    }

    private fun configure(){
        lastAdapter.into(contentRV)

        closeBtn.setOnClickListener {
            (activity as MainActivity).showHideMediaFragment(false)
        }

        // The fetch runs each time the view is created, including when the user returns here from
        // the back stack.
        viewModel.getMediaCategories()

        yourLayout.setOnClickListener {
            // The MIME filter limits the picker to videos and images.
            getContent.launch(arrayOf("video/*", "image/*"))
        }
        favoritesLayout.setOnClickListener {

        }
    }

    private fun observers(){
        // Each emitted list is diffed into `items`, which updates the rows through
        // `CATEGORY_COMPARATOR`.
        observe(viewModel.categories, items::update)
        observe(viewModel.isLoading()) { loadingView.visibility = if (it) View.VISIBLE else View.GONE }
        observe(viewModel.getErrorMessage()) {
            if (it.isNotEmpty()) {
                toast(it)
                // Clearing the message stops LiveData from replaying the same toast to the next
                // observer of this shared view model.
                viewModel.getErrorMessage().value = null
            }
        }
    }

    override fun onClicked(data: Category) {
        // Adding the transaction to the back stack lets Back return to this list.
        activity?.supportFragmentManager?.beginTransaction()
            ?.replace(R.id.mainFragment, MediaCollectionsFragment.newInstance(data))
            ?.addToBackStack(null)
            ?.commit()
    }

}
