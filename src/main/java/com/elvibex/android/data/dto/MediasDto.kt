/*
 * Wraps a status string and the list of media DTOs.
 */
package com.elvibex.android.data.dto

import java.util.ArrayList

data class MediasDto (val status: String,
                      val data: ArrayList<MediaDto>)
