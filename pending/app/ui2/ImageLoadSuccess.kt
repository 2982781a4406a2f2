/*
 * Successful image load state that holds the decoded bitmap; toString labels it Success.
 */
package app.ui2

import androidx.compose.ui.graphics.ImageBitmap

data class ImageLoadSuccess(val image: ImageBitmap) : ImageLoadState {
    override fun toString(): String = "Success(image=$image)"
}
