package device

/**
 * The device services under the name App injects them by.
 */
typealias AndroidService = app.device.DeviceContext
