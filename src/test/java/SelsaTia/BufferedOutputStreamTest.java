/*
 * Checks that BufferedOutputStream holds writes back below its flush size and then gives the sink
 * a single array with all buffered bytes in the order they were written.
 */
package SelsaTia;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class BufferedOutputStreamTest
{
    @Test
    public void flushesToSinkAtFlushSize()
        throws Exception
    {
        final Vector<byte[]> received = new Vector<byte[]>();
        ByteSink sink = new ByteSink()
        {
            public void write(byte[] data)
            {
                received.add(data);
            }
        };
        BufferedOutputStream small = new BufferedOutputStream(sink);
        small.write(new byte[4095]);
        // 4095 bytes are still too few to reach the sink.
        assertEquals(0, received.size());

        BufferedOutputStream out = new BufferedOutputStream(sink);
        for (int i = 0; i < 3; i++)
        {
            byte[] part = new byte[2000];
            part[0] = (byte) (i + 1);
            out.write(part);
        }
        // Neither 2000 nor 4000 bytes flush, so the single flush comes on the third write and
        // carries all 6000 bytes. The first byte of each part shows where that part landed.
        assertEquals(1, received.size());
        byte[] all = received.get(0);
        assertEquals(6000, all.length);
        assertEquals(1, all[0]);
        assertEquals(2, all[2000]);
        assertEquals(3, all[4000]);
    }
}
