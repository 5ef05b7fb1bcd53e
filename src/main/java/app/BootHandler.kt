/*
 * Forwards the boot-completed notice to the notification controller's onBoot.
 */
package app

import yo.host.ongoing.OngoingNotificationServiceController

class BootHandler(private val controller: OngoingNotificationServiceController) {
    fun onBootCompleted() {
        controller.onBoot()
    }
}
