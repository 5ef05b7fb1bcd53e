/*
 * Singleton option node named eggHunt that adds no options of its own.
 */
package yo.lib.mp.model.options

object EggHuntOptions : OptionsNode("eggHunt")
