/*
 * Computes a SHA-1 digest step by step. hashCore copies input into a 64-byte block buffer, counts
 * message bits in two 32-bit halves, and compresses each full block into the five-word state.
 * hashFinal pads the last block with 0x80, zeros and the 64-bit bit length, then writes the state
 * out big-endian as 20 bytes. initialize sets the starting state and is called by the constructor.
 * After hashFinal, the finished flag makes later calls return the same state without padding again
 * until initialize runs.
 */
package SelsaTia;

public class Sha1Digest
    extends DigestBase
{
    /**
     * Added in rounds 0-19, 20-39, 40-59 and 60-79, in that order.
     */
    private static final int[] ROUND_CONSTANTS =
        {
        0x5a827999,
        0x6ed9eba1,
        0x8f1bbcdc,
        0xca62c1d6 };

    /**
     * Running state words a to e; each block's result is added into them.
     */
    private int[] hashState = new int[5];
    /**
     * Number of bytes held in buffer for the current partial block, 0 to 63 between calls.
     */
    private int bufferOffset = 0;
    private byte[] buffer = new byte[64];
    /**
     * Message length in bits as a 64-bit value split into two ints, with bitCountLow treated as
     * unsigned.
     */
    private int bitCountHigh = 0;
    private int bitCountLow = 0;
    private boolean finished = false;
    /**
     * Message schedule for the block being compressed, rebuilt by processBlock for each block.
     */
    private int[] words = new int[80];

    public Sha1Digest()
    {
        hashSize = 160;
        // Any exception from initialize is caught here and discarded.
        try
        {
            initialize();
        }
        catch (Exception e)
        {
        }
    }


    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        // Arrays are copied element by element, so the copy shares no arrays with this digest.
        Sha1Digest copy = new Sha1Digest();
        for (int i = 0; i < hashState.length; i++)
            copy.hashState[i] = hashState[i];
        copy.bufferOffset = bufferOffset;
        for (int i = 0; i < buffer.length; i++)
            copy.buffer[i] = buffer[i];
        copy.bitCountHigh = bitCountHigh;
        copy.bitCountLow = bitCountLow;
        copy.finished = finished;
        for (int i = 0; i < words.length; i++)
            copy.words[i] = words[i];
        return copy;
    }


    @Override
    public void initialize()
        throws CryptoException
    {
        bitCountLow = 0;
        bitCountHigh = 0;
        bufferOffset = 0;
        hashState[0] = 0x67452301;
        hashState[1] = 0xefcdab89;
        hashState[2] = 0x98badcfe;
        hashState[3] = 0x10325476;
        hashState[4] = 0xc3d2e1f0;
        finished = false;
    }

    @Override
    protected byte[]  hashFinal()
    {
        // Padding runs only once, so repeated calls just emit the stored state again.
        if (!finished)
        {
          /* Append the padding and the bit length, then process the last block. */
          padMessage();
          /* Clear the buffer. */
          for (int i = 0; i < 64; i++)
              buffer[i] = 0;
          bitCountLow = 0;
          bitCountHigh = 0;

          finished = true;
        }
        hashValue = new byte[20];
        for (int i = 0; i < 20; i++)
            hashValue[i] = (byte) (hashState[i >>> 2] >>> (8 * (3 - (i & 3))));
        return hashValue;
    }


    @Override
    protected void hashCore(byte[] data, int start,
                              int length)
    {
        if (data == null)
            throw new ArgumentNullException("data");
        while (length > 0)
        {
            // Only what fits in the current block is copied: with bufferOffset 60 and length 10,
            // part is 4, the block is filled and processed, and the other 6 bytes start the next
            // block.
            int part = Math.min(length, 64 - bufferOffset);
            ArrayUtil.copy(data, start, buffer, bufferOffset, part);
            start += part;
            length -= part;
            bufferOffset += part;

            int newCountLow = bitCountLow + part * 8;
            // A carry out of the unsigned low half shows as the sign bit going from set to clear:
            // 0xFFFFFFF8 plus 8 wraps to 0, so the high half is incremented.
            if (bitCountLow < 0 && newCountLow >= 0)
            {
                bitCountHigh++;
                // If the high half also wraps, the method returns before updating bitCountLow or
                // compressing the buffer.
                if (bitCountHigh == 0)
                {
                    return;
                }
            }
            bitCountLow = newCountLow;
            // A full buffer is compressed at once, and processBlock sets bufferOffset back to 0.
            if (bufferOffset == 64)
                processBlock();
        }
    }

    private void processBlock()
    {
        for (int i = 0; i < 16; i++)
        {
            // Shifted bytes are sign-extended, so each one is masked to its own lane, and the four
            // together form a big-endian word.
            words[i] = buffer[i * 4] << 24 & 0xff000000;
            words[i] |= buffer[i * 4 + 1] << 16 & 0x00ff0000;
            words[i] |= buffer[i * 4 + 2] << 8  & 0x0000ff00;
            words[i] |= buffer[i * 4 + 3] & 0x000000ff;
        }
        // Words 16-79 are the XOR of four earlier words, rotated left by one bit.
        for (int i = 16; i < 80; i++)
        {
            int x = words[i - 3] ^ words[i - 8] ^ words[i - 14] ^ words[i - 16];
            words[i] = (x << 1 | x >>> 31);

        }
        int a = hashState[0];
        int b = hashState[1];
        int c = hashState[2];
        int d = hashState[3];
        int e = hashState[4];
        for (int i = 0; i < 20; i++)
        {
            // In rounds 0-19, each bit comes from c where b is 1 and from d where b is 0.
            int newA = (a <<  5 | a >>> 27)
                + (b & c | ~b & d) + e + words[i] + ROUND_CONSTANTS[0];
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = newA;
        }
        for (int i = 20; i < 40; i++)
        {
            int newA = (a <<  5 | a >>> 27)
                + (b ^ c ^ d) + e + words[i] + ROUND_CONSTANTS[1];
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = newA;
        }
        for (int i = 40; i < 60; i++)
        {
            // In rounds 40-59, each bit is whatever at least two of b, c and d agree on.
            int newA = (a <<  5 | a >>> 27)
                + (b & c | b & d | c & d) + e + words[i] + ROUND_CONSTANTS[2];
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = newA;
        }
        for (int i = 60; i < 80; i++)
        {
            int newA = (a <<  5 | a >>> 27)
                + (b ^ c ^ d) + e + words[i] + ROUND_CONSTANTS[3];
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = newA;
        }
        // Adding the block result to the state wraps modulo 2^32 through int overflow.
        hashState[0] += a;
        hashState[1] += b;
        hashState[2] += c;
        hashState[3] += d;
        hashState[4] += e;
        bufferOffset = 0;
    }

    private void padMessage()
    {
        // The 0x80 byte and the 8 length bytes need 9 free bytes. With more than 55 bytes in use
        // they don't fit, so an extra block is compressed: at offset 60, 0x80 goes to 60, zeros
        // fill 61-63, and bytes 0-55 are then zeroed.
        if (bufferOffset > 55)
        {
            buffer[bufferOffset++] = (byte) 0x80;
            while (bufferOffset < 64)
                buffer[bufferOffset++] = (byte) 0x00;
            processBlock();
            while (bufferOffset < 56)
                buffer[bufferOffset++] = (byte) 0x00;
        }
        else
        {
            // At offset 10, 0x80 goes to byte 10 and zeros fill bytes 11-55.
            buffer[bufferOffset++] = (byte) 0x80;
            while (bufferOffset < 56)
                buffer[bufferOffset++] = (byte) 0x00;
        }
        // The bit length fills bytes 56-63 big-endian, high half first.
        buffer[56] = (byte) (bitCountHigh >>> 24);
        buffer[57] = (byte) (bitCountHigh >>> 16);
        buffer[58] = (byte) (bitCountHigh >>> 8);
        buffer[59] = (byte) bitCountHigh;
        buffer[60] = (byte) (bitCountLow >>> 24);
        buffer[61] = (byte) (bitCountLow >>> 16);
        buffer[62] = (byte) (bitCountLow >>> 8);
        buffer[63] = (byte) bitCountLow;
        processBlock();
    }
}
