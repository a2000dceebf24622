/*
 * Supplies the ViewPager2 pages for the collection screen. The item count follows PreviewMode's
 * entry count, and each position maps to the mode in the same order: 0 is VIDEO, 1 is PHOTO and 2
 * is DOWNLOADED. Any other position throws.
 */
package com.elvibex.android.ui.media.collections

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.elvibex.android.ui.media.collections.preview.MediaCollectionsPreviewFragment

class CollectionPreviewAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> MediaCollectionsPreviewFragment.newInstance(PreviewMode.VIDEO)
            1 -> MediaCollectionsPreviewFragment.newInstance(PreviewMode.PHOTO)
            2 -> MediaCollectionsPreviewFragment.newInstance(PreviewMode.DOWNLOADED)
            else -> throw IllegalArgumentException("there is only 3 page, if you need more -> add one")
        }
    }

    override fun getItemCount(): Int {
        return PreviewMode.values().size
    }
}
