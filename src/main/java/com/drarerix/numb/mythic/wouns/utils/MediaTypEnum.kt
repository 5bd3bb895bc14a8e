/*
 * The two kinds MediaTyp tells apart: a GIF or any other image.
 */
package com.drarerix.numb.mythic.wouns.utils

enum class MediaTypEnum {
    GIF,
    IMAGE
}
