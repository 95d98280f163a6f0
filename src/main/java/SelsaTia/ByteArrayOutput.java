package SelsaTia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Collects written bytes in buffer; subclasses decide what happens to them.
 */
abstract class ByteArrayOutput
{
	protected ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public void write(byte[] data)
		throws IOException
	{
		buffer.write(data);
	}

	public abstract byte[] encodeByte(byte i);
}
