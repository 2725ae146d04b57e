package app.ads.applovin

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Has no members; creating one only runs the init block.
 */
class NativeAdLogger {
    init {
        // The read-only state flow is created but not kept.
        MutableStateFlow(null).asStateFlow()
    }
}
