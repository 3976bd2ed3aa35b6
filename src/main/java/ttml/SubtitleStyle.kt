package ttml

/** A TTML style; each property stays null until set. */
class SubtitleStyle {
    @JvmField
    var fontFamily: String? = null
    @JvmField
    var fontColor: Int? = null
    @JvmField
    var backgroundColor: Int? = null
    @JvmField
    var bold: Boolean? = null
    @JvmField
    var italic: Boolean? = null

    /** Takes from other each property that this style has not set. */
    fun chain(other: SubtitleStyle?) {
        if (other == null) return
        fontFamily = fontFamily ?: other.fontFamily
        fontColor = fontColor ?: other.fontColor
        backgroundColor = backgroundColor ?: other.backgroundColor
        bold = bold ?: other.bold
        italic = italic ?: other.italic
    }
}
