package theme

/** Alpha of disabled content, as in Material 3. */
const val DisabledAlpha = 0.38f
