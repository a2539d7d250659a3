/**
 * Unpacks the points of a type-1 animation frame.
 */
public final class Decoder {

    /**
     * Reads count values of bits bits each from the top of packed, x and y steps in turn,
     * each times scale, and puts where the steps end in out.
     */
    public static void decode(int packed, int scale, int count, int bits, boolean signed, int[] out) {
        out[0] = 0;
        out[1] = 0;
        // Values that would run past bit 32 are not read, whatever count says.
        for (int i = 0; i < count && bits * (i + 1) <= 32; i++) {
            int value = packed >>> (32 - bits * (i + 1)) & ((1 << bits) - 1);
            // Two's complement: with 4 bits, 12 becomes -4.
            if (signed && value >= 1 << (bits - 1)) {
                value -= 1 << bits;
            }
            // Even values add to x and odd values to y.
            out[i & 1] += value * scale;
        }
    }
}
