/*
 * Encodes protobuf wire format: varints, then tag-prefixed fields chained on one stream; msg nests
 * a finished builder as a length-delimited field.
 */
package az.aliptv.pult

import java.io.ByteArrayOutputStream

internal class Pb {
    val out = ByteArrayOutputStream()
    fun varint(v: Long): Pb {
        var v = v
        // Writes seven bits per byte, low bits first, with the high bit marking that more follow;
        // 300 gives 0xAC 0x02.
        while (v and 0x7f.inv().toLong() != 0L) {
            out.write(((v and 0x7fL) or 0x80L).toInt()); v = v ushr 7
        }
        out.write(v.toInt()); return this
    }
    fun int(f: Int, v: Long) = apply { varint((f shl 3).toLong()); varint(v) }
    fun int(f: Int, v: Int) = int(f, v.toLong())
    fun bytes(f: Int, b: ByteArray): Pb {
        varint(((f shl 3) or 2).toLong()); varint(b.size.toLong()); out.write(b); return this
    }
    fun str(f: Int, s: String) = apply { bytes(f, s.toByteArray(Charsets.UTF_8)) }
    fun msg(f: Int, p: Pb) = apply { bytes(f, p.build()) }
    fun build(): ByteArray = out.toByteArray()
}
