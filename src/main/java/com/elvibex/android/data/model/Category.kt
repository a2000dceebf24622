/*
 * Category model that Android can pass through a Parcel, writing and reading the id, name and
 * image path in the same order.
 */
package com.elvibex.android.data.model

import android.os.Parcel
import android.os.Parcelable

data class Category(var categoryId: Int,
                     var name: String,
                     var imagePath: String?): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(categoryId)
        parcel.writeString(name)
        parcel.writeString(imagePath)
    }

    companion object CREATOR : Parcelable.Creator<Category> {
        override fun createFromParcel(parcel: Parcel): Category {
            // Reads must follow the order in writeToParcel; name is non-null, so a null read there
            // throws.
            return Category(parcel.readInt(), parcel.readString()!!, parcel.readString())
        }

        override fun newArray(size: Int): Array<Category?> {
            return arrayOfNulls(size)
        }
    }
}
