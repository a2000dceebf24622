/*
 * Supplies the imageFavorites binding attribute: true shows the active favorite drawable, false
 * shows the inactive one.
 */
package com.elvibex.android.utils

import android.widget.ImageView
import androidx.databinding.BindingAdapter
import com.elvibex.android.R

object ImageBinding {

    @JvmStatic
    @BindingAdapter("imageFavorites")
    fun imageFavorites(view: ImageView, isFavorite: Boolean) {
        view.setImageResource(
            if (isFavorite) R.drawable.ic_favorite_active else R.drawable.ic_favorite_inactive
        )
    }
}
