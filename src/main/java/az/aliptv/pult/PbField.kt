/*
 * Holds one protobuf field: its number, numeric value and optional bytes.
 */
package az.aliptv.pult

internal class PbField(val num: Int, val v: Long, val b: ByteArray?)
