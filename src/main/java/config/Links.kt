/*
 * Resource IDs of web addresses; resolve them through a Context before use.
 */
package config

import ru.veldabex.telvitro.R

/**
 * The app's web addresses, as string resources.
 */
object Links {
    val websiteUrl = R.string.website_url
}
