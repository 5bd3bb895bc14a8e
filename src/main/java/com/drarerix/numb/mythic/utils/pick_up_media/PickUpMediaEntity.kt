/*
 * Holds one picked media item's type, path and local URI; IMAGE and VIDEO are the type tags the
 * pick-up helpers pass around.
 */
package com.drarerix.numb.mythic.utils.pick_up_media

data class PickUpMediaEntity(
    val type : String,
    val path : String,
    val localUri : String
) {
    companion object {
        const val IMAGE = "PickUpMedia_Image"
        const val VIDEO = "PickUpMedia_Video"
    }

    override fun toString(): String {
        return "PickUpMediaEntity(type='$type', path='$path', localUri='$localUri')"
    }
}
