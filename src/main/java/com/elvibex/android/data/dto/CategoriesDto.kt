/*
 * Wraps a status string and the list of category DTOs.
 */
package com.elvibex.android.data.dto

import java.util.ArrayList

data class CategoriesDto (val status: String,
                          val data: ArrayList<CategoryDto>)
