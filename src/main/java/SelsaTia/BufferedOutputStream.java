/*
 * Collects written bytes in the inherited buffer and, once at least 4096 bytes have built up,
 * passes them to the sink as one array and empties the buffer.
 */
package SelsaTia;

import java.io.IOException;

class BufferedOutputStream
	extends ByteArrayOutput
{
	public static final int FLUSH_SIZE = 4096;

	private ByteSink sink;

	public BufferedOutputStream(ByteSink sink)
	{
		this.sink = sink;
	}

	@Override
	public byte[] encodeByte(byte i)
	{
		return null;
	}

	@Override
	public void write(byte[] data)
		throws IOException
	{
		super.write(data);
		if (buffer.size() >= FLUSH_SIZE)
		{
			sink.write(buffer.toByteArray());
			buffer.reset();
		}
	}
}
