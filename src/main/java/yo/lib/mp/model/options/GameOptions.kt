/*
 * Singleton option node named game that adds no options of its own.
 */
package yo.lib.mp.model.options

object GameOptions : OptionsNode("game")
