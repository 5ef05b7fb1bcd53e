/*
 * Base options model that holds the root node and the section nodes. game and eggHunt reference
 * singletons, and subclasses implement invalidate.
 */
package yo.lib.mp.model.options

import rs.lib.mp.task.Task

abstract class MpOptions {
    lateinit var loadTask: Task
    val root = OptionsNode("root")

    val general = GeneralOptions()
    val ui = UiOptions()
    val sound = SoundOptions()

    @JvmField
    val debug = DebugOptions()
    val game = GameOptions
    val eggHunt = EggHuntOptions

    abstract fun invalidate()
}
