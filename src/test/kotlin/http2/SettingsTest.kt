/*
 * Checks http2 Settings: defaults are read when nothing is set, ids it does not keep are ignored,
 * and merge takes the other object's set values while keeping the rest.
 */
package http2

import org.junit.Assert.assertEquals
import org.junit.Test

class SettingsTest {
    @Test
    fun keepsReadsAndMergesValues() {
        val settings = Settings()
        assertEquals(65535, settings.initialWindowSize)
        settings[Settings.INITIAL_WINDOW_SIZE] = 0
        settings[Settings.MAX_CONCURRENT_STREAMS] = 100
        // Id 42 is not kept, so size counts only the two stored values.
        settings[42] = 1
        assertEquals(0, settings.initialWindowSize)
        assertEquals(2, settings.size())

        settings.merge(Settings().set(Settings.MAX_CONCURRENT_STREAMS, 10).set(Settings.HEADER_TABLE_SIZE, 4096))
        assertEquals(10, settings.maxConcurrentStreams)
        assertEquals(4096, settings.headerTableSize)
        assertEquals(0, settings[Settings.INITIAL_WINDOW_SIZE])
        // No max frame size was set, so the given default comes back.
        assertEquals(16384, settings.getMaxFrameSize(16384))
    }
}
