/*
 * Tests three codecs that pack a header, body and trailer value into one outer 0x30 element of
 * tagged elements. The el helper writes a tag, a one-byte short-form length and the content, so
 * its content must stay under 128 bytes. The encoding tests use a 300-byte header value to force
 * the long length form. FrameCodec and PacketCodec report failure through the offset they return
 * and their decoded flags, while MessageCodec throws ExceptionText and reports how far it got
 * through its AsnStream.
 */
package SelsaTia;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import org.junit.Test;

public class CodecTest
{
	static final byte[] LONG = new byte[300], EMPTY = {}, SHORT = {7, 8, 9};
	/**
	 * Each is three bytes: a tag, length 1, and a value of 1, 2 or 3.
	 */
	static final byte[] HEADER = el(0x80, 1), BODY = el(0x81, 2), TRAILER = el(0x82, 3);
	// After the trailer, an element the fields don't read.
	static final byte[] EXTRA = el(0x30, HEADER, BODY, TRAILER, el(0x83, 4, 4));
	/**
	 * The body's tag is 0x85 where 0x81 is expected.
	 */
	static final byte[] WRONG_BODY = el(0x30, HEADER, el(0x85, 2), TRAILER);
	/**
	 * The outer tag is 0x31 where 0x30 is expected.
	 */
	static final byte[] WRONG_OUTER = el(0x31, HEADER, BODY, TRAILER);
	// Fields that run past the outer element's length: the trailer, then all three.
	static final byte[][] OVERRUN = {{0x30, 7, (byte) 0x80, 1, 0x11, (byte) 0x81, 2, 0x22, 0x33, (byte) 0x82, 1, 0x44},
		{0x30, 2, (byte) 0x80, 3, 0x41, 0x42, 0x43, (byte) 0x81, 0, (byte) 0x82, 0}};

	static
	{
		// A nonzero last byte shows the whole 300-byte value survives, up to its end.
		LONG[299] = 5;
	}

	static byte[] el(int tag, int... content)
	{
		byte[] b = new byte[content.length];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) content[i];
		return el(tag, b);
	}

	static byte[] el(int tag, byte[]... parts)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts)
			out.write(p, 0, p.length);
		byte[] c = out.toByteArray();
		out.reset();
		out.write(tag);
		out.write(c.length);
		out.write(c, 0, c.length);
		return out.toByteArray();
	}

	// 300 + 4 (long form, two length bytes), 0 + 2 and 3 + 2 bytes: 311 (0x137) of content.
	static void assertEncoded(byte[] bytes)
	{
		assertEquals(315, bytes.length);
		// The outer element takes 4 bytes of its own, for 315 in all. Its length 0x0137 is
		// followed by the header's tag and its length 0x012C, which is 300.
		assertArrayEquals(new byte[] {0x30, (byte) 0x82, 1, 0x37, (byte) 0x80, (byte) 0x82, 1, 0x2C},
			Arrays.copyOf(bytes, 8));
	}

	@Test
	public void frameRoundTrip() throws Exception
	{
		FrameCodec codec = new FrameCodec();
		codec.headerCodec.value = LONG;
		codec.bodyCodec.value = EMPTY;
		codec.trailerCodec.value = SHORT;
		EncodeBuffer buffer = new EncodeBuffer();
		codec.encode(buffer);
		byte[] bytes = buffer.toByteArray();
		assertEncoded(bytes);
		FrameCodec decoded = new FrameCodec();
		// The offset returned is the end of the outer element.
		assertEquals(315, decoded.decode(bytes, 0));
		assertTrue(decoded.decoded);
		assertArrayEquals(LONG, decoded.headerCodec.value);
		assertArrayEquals(EMPTY, decoded.bodyCodec.value);
		assertArrayEquals(SHORT, decoded.trailerCodec.value);
	}

	@Test
	public void frameFailuresAndExtra()
	{
		FrameCodec codec = new FrameCodec();
		// 5 is the 2 outer header bytes plus the 3-byte header element, so decoding stops where
		// the wrong 0x85 tag sits.
		assertEquals(5, codec.decode(WRONG_BODY, 0));
		// After the body fails, the trailer is never read, so its value stays null.
		assertFalse(codec.decoded || codec.bodyCodec.decoded || codec.trailerCodec.decoded);
		assertNull(codec.trailerCodec.value);
		// 15 covers the whole outer element, so the unread 0x83 element is passed over along with
		// it.
		assertEquals(15, codec.decode(EXTRA, 0));
		assertTrue(codec.decoded);
		assertArrayEquals(new byte[] {3}, codec.trailerCodec.value);
		// The same codec is reused, and this decode clears the decoded flag the previous one set.
		// The wrong outer tag is refused before anything is read.
		assertEquals(0, codec.decode(WRONG_OUTER, 0));
		assertFalse(codec.decoded);
		// An element longer than the bytes there is not decoded either.
		assertEquals(0, codec.decode(Arrays.copyOf(EXTRA, 14), 0));
		assertFalse(codec.decoded);
		// 9 is 2 + 3 + 4: the outer length of 7 covers only the header and the body, so decoding
		// stops at the trailer.
		assertEquals(9, codec.decode(OVERRUN[0], 0));
		assertFalse(codec.decoded);
		// An outer length of 2 cannot hold the 5-byte header, so decoding stops just past the
		// outer header.
		assertEquals(2, codec.decode(OVERRUN[1], 0));
		assertFalse(codec.decoded);
	}

	@Test
	public void packetRoundTrip() throws Exception
	{
		PacketCodec codec = new PacketCodec();
		codec.headerCodec.value = LONG;
		codec.bodyCodec.value = EMPTY;
		codec.trailerCodec.value = SHORT;
		PacketBuffer buffer = new PacketBuffer();
		codec.encode(buffer);
		byte[] bytes = buffer.toByteArray();
		assertEncoded(bytes);
		PacketCodec decoded = new PacketCodec();
		assertEquals(315, decoded.decode(bytes, 0));
		assertTrue(decoded.decoded);
		assertArrayEquals(LONG, decoded.headerCodec.value);
		assertArrayEquals(EMPTY, decoded.bodyCodec.value);
		assertArrayEquals(SHORT, decoded.trailerCodec.value);
	}

	@Test
	public void packetFailuresAndExtra()
	{
		PacketCodec codec = new PacketCodec();
		assertEquals(5, codec.decode(WRONG_BODY, 0));
		assertFalse(codec.decoded || codec.bodyCodec.decoded || codec.trailerCodec.decoded);
		assertNull(codec.trailerCodec.value);
		assertEquals(15, codec.decode(EXTRA, 0));
		assertTrue(codec.decoded);
		assertArrayEquals(new byte[] {3}, codec.trailerCodec.value);
		assertEquals(0, codec.decode(WRONG_OUTER, 0));
		assertFalse(codec.decoded);
		assertEquals(9, codec.decode(OVERRUN[0], 0));
		assertFalse(codec.decoded);
	}

	static AsnStream stream(byte[] element)
	{
		// Appending the content under the element's own tag rebuilds the element.
		AsnStream stream = new AsnStream();
		// Skipping two bytes assumes a short-form length, which every element built by el has.
		stream.append(element, 2, element.length - 2, element[0] & 0xFF);
		return stream;
	}

	@Test
	public void messageRoundTrip() throws Exception
	{
		MessageCodec codec = new MessageCodec();
		codec.headerCodec.value = LONG;
		codec.bodyCodec.value = EMPTY;
		codec.trailerCodec.value = SHORT;
		AsnStream stream = new AsnStream();
		codec.encode(stream);
		assertEncoded(Arrays.copyOf(stream.getBuffer(), stream.getLength()));
		MessageCodec decoded = new MessageCodec();
		decoded.decode(stream);
		assertEquals(315, stream.getOffset());
		assertArrayEquals(LONG, decoded.headerCodec.value);
		assertArrayEquals(EMPTY, decoded.bodyCodec.value);
		assertArrayEquals(SHORT, decoded.trailerCodec.value);
	}

	@Test
	public void messageFailuresAndExtra() throws Exception
	{
		for (byte[] wrong : new byte[][] {WRONG_BODY, WRONG_OUTER})
		{
			try
			{
				// Unlike the other two codecs, MessageCodec throws on the wrong body tag and on
				// the wrong outer tag.
				new MessageCodec().decode(stream(wrong));
				fail();
			}
			catch (ExceptionText expected)
			{
			}
		}
		MessageCodec codec = new MessageCodec();
		AsnStream stream = stream(EXTRA);
		codec.decode(stream);
		// The trailing 0x83 element is consumed with the frame, so the stream stands at the end of
		// all 15 bytes.
		assertEquals(15, stream.getOffset());
		assertEquals(0, stream.getLength());
		assertArrayEquals(new byte[] {3}, codec.trailerCodec.value);
	}
}
