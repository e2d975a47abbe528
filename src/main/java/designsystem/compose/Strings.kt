package designsystem.compose

import ru.veldabex.telvitro.R

/** String resources the code reads by name. */
object Strings {
    val appName = R.string.app_name
}
