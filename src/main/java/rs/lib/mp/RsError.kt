/*
 * Exception carrying a short error id besides its message.
 */
package rs.lib.mp

class RsError(val id: String, message: String) : Exception(message)
