package SelsaTia;

import java.io.IOException;

/**
 * Where BufferedOutputStream hands its bytes; the library's caller supplies it.
 */
interface ByteSink
{
	void write(byte[] data)
		throws IOException;
}
