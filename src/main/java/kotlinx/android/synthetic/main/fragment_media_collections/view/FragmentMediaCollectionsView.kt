package kotlinx.android.synthetic.main.fragment_media_collections.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.elvibex.android.R
import com.google.android.material.tabs.TabLayout

/*
 * Synthetic view accessors of the layout fragment_media_collections for a View, as the Kotlin
 * Android Extensions generate them: each looks the view up below the receiver by its id.
 */

val View.viewPager: ViewPager2 get() = findViewById(R.id.viewPager)

val View.tabLayout: TabLayout get() = findViewById(R.id.tabLayout)

val View.nameTV: TextView get() = findViewById(R.id.nameTV)

val View.closeBtn: ImageView get() = findViewById(R.id.closeBtn)

val View.backLayout: ConstraintLayout get() = findViewById(R.id.backLayout)

val View.favoritesLayout: LinearLayout get() = findViewById(R.id.favoritesLayout)

val View.yourLayout: LinearLayout get() = findViewById(R.id.yourLayout)

val View.loadingView: RelativeLayout get() = findViewById(R.id.loadingView)

val View.favoritesIconIV: ImageView get() = findViewById(R.id.favoritesIconIV)

val View.favoritesTV: TextView get() = findViewById(R.id.favoritesTV)
