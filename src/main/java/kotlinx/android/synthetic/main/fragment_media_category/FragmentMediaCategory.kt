package kotlinx.android.synthetic.main.fragment_media_category

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.elvibex.android.R

/*
 * Synthetic view accessors of the layout fragment_media_category for a Fragment, as the Kotlin
 * Android Extensions generate them: each looks the view up in the fragment's view by its id.
 */

val Fragment.contentRV: RecyclerView get() = requireView().findViewById(R.id.contentRV)

val Fragment.closeBtn: ImageView get() = requireView().findViewById(R.id.closeBtn)

val Fragment.yourLayout: LinearLayout get() = requireView().findViewById(R.id.yourLayout)

val Fragment.favoritesLayout: LinearLayout get() = requireView().findViewById(R.id.favoritesLayout)

val Fragment.loadingView: RelativeLayout get() = requireView().findViewById(R.id.loadingView)
