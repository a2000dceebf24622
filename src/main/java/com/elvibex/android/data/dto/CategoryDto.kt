/*
 * Maps a category DTO to the Category model, passing thumb_url through, possibly null.
 */
package com.elvibex.android.data.dto

import com.elvibex.android.data.model.Category

data class CategoryDto(val id: Int,
                       val category: String,
                       val thumb_url: String?) {

    fun toData(): Category {
        return Category(id, category, thumb_url)
    }
}
