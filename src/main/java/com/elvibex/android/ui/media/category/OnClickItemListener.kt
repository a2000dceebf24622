/*
 * Callback for a tapped `Category`, implemented by the category fragment.
 */
package com.elvibex.android.ui.media.category

import com.elvibex.android.data.model.Category

interface OnClickItemListener {
    fun onClicked(data: Category)
}
