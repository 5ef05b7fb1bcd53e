/*
 * An empty class: it declares no members, state or behaviour.
 */
package yo.lib.mp.model.ui

class WeatherIconPicker
