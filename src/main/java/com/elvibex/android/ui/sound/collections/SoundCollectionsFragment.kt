/*
 * Shows the sound collections screen for the one category passed in the fragment arguments. It
 * asks the activity-scoped shared view model for that category's media and pages between preview
 * and downloaded lists under tabs. The user can toggle favorites mode or pick a local audio file,
 * which is resolved to a path and handed to MainActivity. Observers copy the shared favorite,
 * loading and error state onto the views. The fragment has to be built through newInstance,
 * because getCategory requires the parcelable argument.
 */
package com.elvibex.android.ui.sound.collections

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.elvibex.android.R
import com.elvibex.android.data.model.Category
import com.elvibex.android.extensions.observe
import com.elvibex.android.ui.MainActivity
import com.elvibex.android.ui.sound.SoundSharedViewModel
import com.elvibex.android.utils.FileUtils
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SoundCollectionsFragment : Fragment() {

    /**
     * Scoped to the hosting activity, so any fragment of that activity asking for it gets this
     * same instance and its state.
     */
    private val viewModel: SoundSharedViewModel by sharedViewModel(from = { activity as ViewModelStoreOwner })

    /**
     * Registered as a field initializer, because result launchers must be registered before the
     * fragment starts; a null uri means the picker returned nothing.
     */
    private val getContent = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        uri?.let {
            val path = FileUtils.getPath(requireContext(), it)

            // Only a non-empty path is forwarded; a uri that FileUtils cannot resolve is dropped
            // without feedback.
            if (!path.isNullOrEmpty()) {
                (activity as MainActivity).setAudio(path)
            }
        }
    }

    private fun getCategory(): Category {
        // Reads the key newInstance writes, the class simple name; requireArguments and !! throw
        // if the bundle or the category is absent.
        return requireArguments().getParcelable(Category::class.java.simpleName)!!
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sound_collections, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        configure()
        observers()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared view model outlives this fragment, so its favorites are reset explicitly when
        // the fragment is destroyed.
        viewModel.clearFavorites()
    }

    private fun configure() {
        // Runs on every view creation, so media are requested again, for example when the view is
        // rebuilt after returning from the back stack.
        viewModel.getMedias(getCategory())
        requireView().findViewById<ViewPager2>(R.id.viewPager).adapter =
            SoundCollectionAdapter(this)
        // Tab titles follow the PreviewMode order, which has to match the adapter's position
        // mapping: 0 is preview and 1 is downloaded.
        TabLayoutMediator(
            requireView().findViewById<TabLayout>(R.id.tabLayout),
            requireView().findViewById<ViewPager2>(R.id.viewPager)
        ) { tab, position ->
            tab.text = PreviewMode.values()[position].title
        }.attach()
        requireView().findViewById<TextView>(R.id.nameTV).text = getCategory().name

        requireView().findViewById<ImageView>(R.id.closeBtn).setOnClickListener {
            (activity as MainActivity).showHideSoundFragment(false)
        }

        requireView().findViewById<ConstraintLayout>(R.id.backLayout).setOnClickListener {
            // Goes back through the activity's back handling, whereas the close button hides the
            // whole sound panel.
            activity?.onBackPressed()
        }

        requireView().findViewById<LinearLayout>(R.id.favoritesLayout).setOnClickListener {
            viewModel.toggleFavorites()
        }

        requireView().findViewById<LinearLayout>(R.id.yourLayout).setOnClickListener {
            // Opens the system content picker filtered to audio MIME types; the result arrives in
            // the getContent callback.
            getContent.launch("audio/*")
        }
    }

    private fun observers() {
        // Active mode shows the active icon in the favorite color; inactive mode shows the
        // inactive icon in blackOpacity50.
        observe(viewModel.isFavoriteMode) {
            val iconID: Int
            val colorID: Int
            if (it) {
                iconID = R.drawable.ic_favorite_active
                colorID = R.color.favorite_active_color
            } else {
                iconID = R.drawable.ic_favorite_inactive
                colorID = R.color.blackOpacity50
            }

            requireView().findViewById<ImageView>(R.id.favoritesIconIV)
                .setImageResource(iconID)
            requireView().findViewById<TextView>(R.id.favoritesTV).setTextColor(
                ContextCompat.getColor(requireContext(), colorID)
            )
        }

        // Shows the loading overlay while the flag is true and removes it from layout otherwise.
        observe(viewModel.isLoading()) {
            requireView().findViewById<RelativeLayout>(R.id.loadingView).visibility =
                if (it) View.VISIBLE else View.GONE
        }

        // A non-empty message is reset to null as soon as it arrives, so it is consumed once;
        // nothing is shown to the user here.
        observe(viewModel.getErrorMessage()) {
            if (it.isNotEmpty()) {
                viewModel.getErrorMessage().value = null
            }
        }
    }

    companion object {
        /**
         * Stores the category under the same key that getCategory reads.
         */
        fun newInstance(category: Category): SoundCollectionsFragment {
            val fragment = SoundCollectionsFragment()
            val bundle = Bundle()
            bundle.putParcelable(Category::class.java.simpleName, category)
            fragment.arguments = bundle
            return fragment
        }
    }
}
