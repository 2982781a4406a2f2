/*
 * A ChoiceAction asking for recognition of ink strokes drawn on a width by height area, optionally
 * tagged with an ink version. Equality uses ArrayList equals, so two requests match only when they
 * hold equal strokes in the same order and equal sizes and versions.
 */
package app.dispatch

class HandwritingRecognizeRequest(
    val strokes: ArrayList<ImeInkStroke>,
    val width: Int,
    val height: Int,
    val inkVersion: Long?,
) : ChoiceAction {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HandwritingRecognizeRequest) return false

        if (strokes != other.strokes) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (inkVersion != other.inkVersion) return false

        return true
    }

    override fun hashCode(): Int {
        var result = strokes.hashCode()
        result = 31 * result + width
        result = 31 * result + height
        // A null inkVersion contributes 0, so it hashes like any other value that hashes to zero.
        result = 31 * result + (inkVersion?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "HandwritingRecognize(strokes=$strokes, width=$width, height=$height, inkVersion=$inkVersion)"
    }
}
