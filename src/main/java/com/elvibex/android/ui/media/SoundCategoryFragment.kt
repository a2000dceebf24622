/*
 * Shows sound categories from a view model shared with the host activity in a RecyclerView and
 * lets the user pick a category or a local audio file. When the view is created, the adapter is
 * attached, categories are requested, and then observers push categories, loading state and errors
 * into the UI. Tapping a category replaces the sound container with a collections screen for that
 * category and adds the change to the back stack. A picked audio file is resolved to a path and
 * handed to MainActivity, which must be the host because the code casts to it.
 */
package com.elvibex.android.ui.media

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.github.nitrico.lastadapter.LastAdapter
import com.elvibex.android.BR
import com.elvibex.android.R
import com.elvibex.android.data.model.Category
import com.elvibex.android.databinding.ItemSoundCategoryBinding
import com.elvibex.android.extensions.observe
import com.elvibex.android.extensions.toast
import com.elvibex.android.ui.MainActivity
import com.elvibex.android.ui.sound.category.OnClickItemListener
import com.elvibex.android.ui.sound.category.SoundCategoryViewModel
import com.elvibex.android.ui.sound.collections.SoundCollectionsFragment
import com.elvibex.android.utils.FileUtils
import com.elvibex.android.utils.list.AsyncDiffObservableList
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SoundCategoryFragment : Fragment(), OnClickItemListener {

    private val viewModel by sharedViewModel<SoundCategoryViewModel>()
    private val items = AsyncDiffObservableList<Category>()
    /**
     * The adapter reads from items, so updating items from the categories observer is what
     * refreshes the list.
     */
    private val lastAdapter = mapCategory(LastAdapter(items, BR.item, false))
    /**
     * Registered as a field initializer because the result API needs registration before the
     * fragment is created; a null uri means the picker returned nothing.
     */
    private val getContent =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            if (uri != null) {
                val path = FileUtils.getPath(requireContext(), uri)
                // A null or empty path is dropped, so setAudio only receives a resolved path.
                if (!path.isNullOrEmpty())
                    (activity as MainActivity).setAudio(path)
            }
        }

    private fun mapCategory(lastAdapter: LastAdapter) =
        lastAdapter.map<Category, ItemSoundCategoryBinding>(R.layout.item_sound_category) {
            // The item is read from the row's binding at click time, so a row with no bound item
            // ignores the click.
            onClick { it.binding.item?.let { item -> onClicked(item) } }
        }

    companion object {
        fun newInstance(): SoundCategoryFragment {
            return SoundCategoryFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sound_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configure()
        observers()
    }

    private fun configure() {
        val rv: RecyclerView = requireView().findViewById(R.id.contentRV)
        lastAdapter.into(rv)
        // The result reaches the list through the categories observer set up in observers().
        viewModel.getMusicCategories()
        val closeBtn: ImageView = requireView().findViewById(R.id.closeBtn)
        closeBtn.setOnClickListener {
            (activity as MainActivity).showHideSoundFragment(false)
        }
        val yourLayout: LinearLayout = requireView().findViewById(R.id.yourLayout)
        yourLayout.setOnClickListener {
            // The MIME filter limits the picker to audio types, and the choice comes back to the
            // getContent callback.
            getContent.launch("audio/*")
        }
    }

    override fun onClicked(data: Category) {
        val fragment: Fragment = SoundCollectionsFragment.newInstance(data)
        // Pressing back pops this transaction and shows the category list again; with no activity
        // the chain does nothing.
        activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.sound_container, fragment)
            ?.addToBackStack(null)?.commit()
    }

    private fun observers() {
        observe(viewModel.categories, items::update)

        observe(viewModel.isLoading) { loading ->
            val loadingView: RelativeLayout = requireView().findViewById(R.id.loadingView)
            loadingView.visibility = if (loading) View.VISIBLE else View.GONE
        }
        observe(viewModel.errorMessage) { message ->
            if (message.isNotEmpty()) {
                toast(message)
                // Reset after showing, so the same message is not toasted again on a later
                // delivery.
                viewModel.errorMessage.value = null
            }
        }
    }
}
