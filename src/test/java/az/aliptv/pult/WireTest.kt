/*
 * Checks the protobuf builder and parser, and the length-prefixed frames, against exact byte
 * arrays, including frames that are refused.
 */
package az.aliptv.pult

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** The remote protocol's wire rules (Atv.kt, Pb.kt), checked against fixed bytes, not only against the stand-in. */
class WireTest {
    @Test fun varintsFramesAndFieldsFollowTheWireFormat() {
        // 300 encodes as the varint AC 02. The low seven bits, 0x2C, get the continuation bit to
        // give 0xAC, and 300 >> 7 = 2. Tag 0x08 is field 1 with varint type.
        assertArrayEquals(byteArrayOf(0x08, 0xAC.toByte(), 0x02), pb { int(1, 300) }.build())
        val out = ByteArrayOutputStream()
        writeFrame(out, ByteArray(300) { 7 })
        // A frame starts with its length as the same varint, so 300 bytes of payload begin with AC
        // 02.
        assertArrayEquals(byteArrayOf(0xAC.toByte(), 0x02), out.toByteArray().copyOf(2))
        assertEquals(300, readFrame(ByteArrayInputStream(out.toByteArray())).size)

        val m = parsePb(pb { msg(10, pb { int(1, 26); int(2, 3) }); str(2, "ə") }.build())
        assertEquals(26L, m.sub(10)!!.int(1))
        assertEquals("ə", m.str(2))
        // Field 2 is a string here, so int(2) finds no varint and yields 0.
        assertEquals(0L, m.int(2))
        // 0x12 0x05 declares five bytes, but only one follows; the parser keeps field 1 and drops
        // the cut field.
        assertEquals(listOf(1), parsePb(byteArrayOf(0x08, 0x01, 0x12, 0x05, 0x41)).map { it.num })
    }

    @Test fun oversizedOrCutFramesAreRefused() {
        // The first length varint decodes to 1 << 21 = 2,097,152 with no payload after it. The
        // second promises 5 bytes but carries one.
        assertThrows(IOException::class.java) { readFrame(ByteArrayInputStream(byteArrayOf(0x80.toByte(), 0x80.toByte(), 0x80.toByte(), 0x01))) }
        assertThrows(IOException::class.java) { readFrame(ByteArrayInputStream(byteArrayOf(0x05, 0x01))) }
    }
}
