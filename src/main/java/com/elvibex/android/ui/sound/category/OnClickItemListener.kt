/*
 * Callback contract for reacting to a tapped Category item.
 */
package com.elvibex.android.ui.sound.category

import com.elvibex.android.data.model.Category

interface OnClickItemListener {

    fun onClicked(data: Category)

}
