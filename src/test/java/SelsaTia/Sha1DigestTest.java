/*
 * Checks Sha1Digest against published SHA-1 digests and the JDK's MessageDigest. The tests cover
 * block padding edge cases, cloning in the middle of a message, and restarting with initialize.
 */
package SelsaTia;

import static org.junit.Assert.*;

import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;

public class Sha1DigestTest
{
    private static String hex(byte[] b)
    {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < b.length; i++)
            s.append(String.format("%02x", b[i] & 0xff));
        return s.toString();
    }

    private static String sha1(String text)
    {
        Sha1Digest d = new Sha1Digest();
        // Passes the character count as the byte count. This matches getBytes here because every
        // test string is ASCII.
        d.update(text.getBytes(), 0, text.length());
        return hex(d.digest());
    }

    @Test
    public void digestsKnownMessages()
    {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", sha1("abc"));
        assertEquals("da39a3ee5e6b4b0d3255bfef95601890afd80709", sha1(""));
        Sha1Digest d = new Sha1Digest();
        byte[] piece = new byte[1000];
        Arrays.fill(piece, (byte) 'a');
        // One million 'a' bytes fed as 1000 chunks of 1000, so the data crosses 64-byte block
        // boundaries in the middle of calls.
        for (int i = 0; i < 1000; i++)
            d.update(piece, 0, 1000);
        assertEquals("34aa973cd4c4daa4f61eeb2bdbad27316534016f", hex(d.digest()));
    }

    @Test
    public void paddingEdgesAgreeWithJdk()
        throws Exception
    {
        // With SHA-1's 64-byte blocks and its 1 marker byte plus 8 length bytes, 55 bytes still
        // pad within one block, 56 force a second block, and 64 fill a block exactly.
        int[] sizes = { 55, 56, 64 };
        for (int i = 0; i < sizes.length; i++)
        {
            byte[] data = new byte[sizes[i]];
            Arrays.fill(data, (byte) 'x');
            Sha1Digest d = new Sha1Digest();
            d.update(data, 0, data.length);
            assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(data), d.digest());
        }
    }

    @Test
    public void cloneAndRestartAreIndependent()
        throws Exception
    {
        Sha1Digest d = new Sha1Digest();
        d.update("ab".getBytes(), 0, 2);
        // The clone continues from the shared prefix ab, and each digest then reflects only its
        // own later update.
        Sha1Digest copy = (Sha1Digest) d.clone();
        copy.update("c".getBytes(), 0, 1);
        d.update("d".getBytes(), 0, 1);
        assertEquals(sha1("abc"), hex(copy.digest()));
        assertEquals(sha1("abd"), hex(d.digest()));
        d.initialize();
        d.update("abc".getBytes(), 0, 3);
        assertEquals(sha1("abc"), hex(d.digest()));
        try
        {
            // A null array is refused even with zero length.
            d.update(null, 0, 0);
            fail();
        }
        catch (ArgumentNullException expected)
        {
        }
    }
}
