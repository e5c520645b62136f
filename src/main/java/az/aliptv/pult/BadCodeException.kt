/*
 * Declares an IOException subtype that carries only a message.
 */
package az.aliptv.pult

import java.io.IOException

class BadCodeException(msg: String) : IOException(msg)
