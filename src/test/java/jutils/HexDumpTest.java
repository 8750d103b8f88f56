/*
 * Checks the hex dump layout: a header of column numbers, then one row per 16 bytes with offset,
 * hex and ASCII columns, and a closing border.
 */
package jutils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HexDumpTest {

    /** The job: a message logged by the authentication layer shows its bytes as a hex and ASCII table. */
    @Test
    void dumpShowsOffsetsHexAndAsciiWithAPaddedLastLine() {
        // The 20 bytes give one full row of 16 and a last row of 4, which exercises the padding.
        byte[] bytes = {
            0x05, (byte) 0xed, (byte) 0xb3, (byte) 0x8f, 0x08, (byte) 0xe6, 0x58, (byte) 0xf8,
            (byte) 0x8c, 0x2d, 0x04, 0x71, 0x00, 0x45, 0x00, 0x00,
            0x16, 0x5d, 0x01, (byte) 0xb5 };
        // Non-printable bytes show as dots in the ASCII column. The second row's offset is
        // 00000010, which is 16. Its 4 bytes are followed by spaces in both columns so the right
        // borders line up.
        String expected =
              "         +-------------------------------------------------+\n"
            + "         |  0  1  2  3  4  5  6  7  8  9  a  b  c  d  e  f |\n"
            + "+--------+-------------------------------------------------+----------------+\n"
            + "|00000000| 05 ed b3 8f 08 e6 58 f8 8c 2d 04 71 00 45 00 00 |......X..-.q.E..|\n"
            + "|00000010| 16 5d 01 b5                                     |.]..            |\n"
            + "+--------+-------------------------------------------------+----------------+";
        assertEquals(expected, HexDump.toHexDump(bytes));
    }
}
