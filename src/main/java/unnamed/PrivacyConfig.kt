/*
 * Tells the AMPS SDK it may not use the installed app list or the MAC address.
 */
package unnamed

import xyz.calretra.amps.config.AMPSPrivacyConfig

class PrivacyConfig() : AMPSPrivacyConfig() {
    override fun isCanUseAppList(): Boolean {
        return false
    }

    override fun isCanUseMacAddress(): Boolean {
        return false
    }

}
