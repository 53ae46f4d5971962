package eu.norvitix.wallet.utils

/**
 * Converts between byte arrays and uppercase hexadecimal text, two characters per byte.
 */
object HexUtils {
    fun toHex(bytes: ByteArray): String {
        val table = charArrayOf(
            '0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E',
            'F'
        )

        val ret =
            CharArray(bytes.size * 2)
        bytes.indices.forEach { i ->
            val b = bytes[i].toInt() and 0xFF
            // Masking with 0xFF first keeps negative bytes in range; example 0xAB gives index 10
            // then 11, so "AB".
            ret[i shl 1] = table[b ushr 4]
            ret[(i shl 1) + 1] = table[b and 0x0F]
        }
        return String(ret)
    }

    fun fromHex(hex: String): ByteArray {
        require(hex.length % 2 == 0) { "Must have an even length" }
        val iterator = hex.chunkedSequence(2)
            .map { it.toInt(16).toByte() }
            .iterator()
        // Example "80B4" gives 0x80, 0xB4; "80".toInt(16) is 128 and toByte wraps it to -128. A
        // character that is not hex throws NumberFormatException.
        return ByteArray(hex.length / 2) { iterator.next() }
    }
}
