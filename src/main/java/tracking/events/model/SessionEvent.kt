package tracking.events.model

import com.norrifen.activity.core.utils.device.DeviceInfo

/** Posted on the app's event bus when a session starts on a device. */
class SessionEvent(val deviceInfo: DeviceInfo)
