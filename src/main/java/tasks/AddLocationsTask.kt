package tasks

import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.RunnableTask
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection

/**
 * Adds a task for each fixed-home or recent location that has no stored info; the task stores one
 * under its id.
 */
class AddLocationsTask {
    fun addTasks(parent: CompositeTask) {
        val manager = YoModel.locationManager
        // A linked set keeps the fixed home first and holds each id once after normalizing, e.g.
        // "123" and "gn:123".
        val ids = LinkedHashSet<String>()
        manager.fixedHomeId?.let { ids.add(LocationId.normalizeId(it)) }
        manager.recentLocations.forEach { ids.add(LocationId.normalizeId(it)) }
        for (id in ids) {
            // Checked when the tasks are added; the task itself puts without checking again.
            if (LocationInfoCollection.getOrNull(id) != null) continue
            parent.add(object : RunnableTask() {
                override fun doRun() {
                    LocationInfoCollection.put(LocationInfo(id))
                }
            })
        }
    }
}
