/*
 * Supplies ViewPager2 with one page per PreviewMode, each page being a preview fragment created
 * for that mode.
 */
package com.elvibex.android.ui.sound.collections

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.elvibex.android.ui.sound.collections.preview.SoundCollectionsPreviewFragment

class SoundCollectionAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int {
        return PreviewMode.values().size
    }

    /**
     * Positions are mapped to modes by hand rather than through PreviewMode.values(). Adding an
     * enum entry raises the item count, so the new position reaches the exception below until a
     * branch for it is added here.
     */
    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> {
                SoundCollectionsPreviewFragment.newInstance(PreviewMode.PREVIEW)
            }
            1 -> {
                SoundCollectionsPreviewFragment.newInstance(PreviewMode.DOWNLOADED)
            }
            else -> {
                throw IllegalArgumentException("there is only 2 page, if you need more -> add one")
            }
        }
    }
}
