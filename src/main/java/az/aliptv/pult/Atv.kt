/*
 * Encodes and decodes protobuf wire data and varint-length frames over streams. Messages are built
 * with pb and sent with writeFrame, which prefixes the body with its varint length. readFrame
 * reads that length and returns exactly that many bytes, which parsePb turns into a flat list of
 * fields. The sub, has, int and str lookups then pick fields by number, and sub parses a nested
 * message the same way.
 */
package az.aliptv.pult

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

const val ATV_PAIR_PORT = 6467
const val ATV_REMOTE_PORT = 6466

// ---- minimal protobuf wire codec -------------------------------------------
// Write via [pb]; read with [parsePb] into a flat field list. Lookups return
// 0 / "" / null when the field is absent.
internal fun pb(block: Pb.() -> Unit): Pb = Pb().also { it.block() }

internal fun parsePb(buf: ByteArray): List<PbField> {
    val r = ArrayList<PbField>()
    var i = 0
    // Decodes a little-endian base-128 varint starting at i and advances i past it; a shift past
    // 63 bits is rejected.
    fun varint(): Long {
        var res = 0L; var s = 0
        while (true) {
            if (i >= buf.size) throw java.io.EOFException()
            val b = buf[i++].toInt() and 0xFF
            res = res or ((b and 0x7F).toLong() shl s)
            if (b < 0x80) return res
            s += 7; if (s > 63) throw IOException("bad varint")
        }
    }
    // Any parse error stops decoding silently, so a truncated buffer yields only the fields read
    // before the bad one.
    try {
        while (i < buf.size) {
            // Example: tag 0x12 gives field 2 with wire type 2 (length-delimited).
            val tag = varint(); val num = (tag ushr 3).toInt(); val wt = (tag and 7).toInt()
            when (wt) {
                0 -> r.add(PbField(num, varint(), null))
                2 -> {
                    val len = varint().toInt()
                    if (len < 0 || i + len > buf.size) throw java.io.EOFException()
                    r.add(PbField(num, 0L, buf.copyOfRange(i, i + len))); i += len
                }
                // Fixed 64- and 32-bit fields are skipped without being recorded, so lookups treat
                // them as absent.
                1 -> i += 8
                5 -> i += 4
                else -> throw IOException("bad wire type")
            }
        }
    } catch (e: Exception) {}
    return r
}

internal fun List<PbField>.sub(n: Int): List<PbField>? = firstOrNull { it.num == n && it.b != null }?.b?.let { parsePb(it) }
internal fun List<PbField>.has(n: Int): Boolean = any { it.num == n }
/**
 * int matches only varint fields and str only length-delimited ones; for a repeated number the
 * first match wins.
 */
internal fun List<PbField>.int(n: Int): Long = firstOrNull { it.num == n && it.b == null }?.v ?: 0
internal fun List<PbField>.str(n: Int): String = firstOrNull { it.num == n && it.b != null }?.b?.toString(Charsets.UTF_8) ?: ""

// ---- framing: varint length + one message ----------------------------------
internal fun readFrame(inp: InputStream): ByteArray {
    var len = 0; var s = 0
    while (true) {
        val b = inp.read(); if (b < 0) throw java.io.EOFException()
        // Accepts up to five 7-bit groups; for example, bytes 0x96 0x01 give 22 + 1·128 = 150.
        len = len or ((b and 0x7F) shl s); if (b < 0x80) break
        s += 7; if (s > 28) throw IOException("bad length")
    }
    // Cap guards against a garbage length that would otherwise hand us a huge
    // allocation (or a negative size) below.
    if (len < 0 || len > 2_000_000) throw IOException("bad length")
    val buf = ByteArray(len); var n = 0
    // read may return fewer bytes than asked, so it loops until the body is full.
    while (n < len) { val r = inp.read(buf, n, len - n); if (r < 0) throw java.io.EOFException(); n += r }
    return buf
}

internal fun writeFrame(out: OutputStream, data: ByteArray) {
    val h = ByteArrayOutputStream(); var len = data.size
    while (true) {
        // Low 7 bits go first, with the high bit set while more remain; for example, 300 becomes
        // 0xAC 0x02.
        if (len and 0x7F.inv() == 0) { h.write(len); break }
        h.write((len and 0x7F) or 0x80); len = len ushr 7
    }
    out.write(h.toByteArray()); out.write(data); out.flush()
}

// Unsigned big-endian bytes (BigInteger.toByteArray() prepends a 0x00 sign
// byte that is dropped here).
internal fun java.math.BigInteger.unsignedBytes(): ByteArray {
    val b = toByteArray()
    // A lone zero byte is kept, so zero still encodes as one byte.
    return if (b.size > 1 && b[0].toInt() == 0) b.copyOfRange(1, b.size) else b
}
