package SelsaTia;

import java.io.ByteArrayOutputStream;

/**
 * Bytes written by the Frame and Packet codecs, wrapped as one element once a tag is set.
 */
class BerBuffer
{
	private ByteArrayOutputStream content = new ByteArrayOutputStream();
	private int tag = -1;

	public void write(byte[] data)
	{
		content.write(data, 0, data.length);
	}

	public void setTag(int tag)
	{
		this.tag = tag;
	}

	public byte[] toByteArray()
	{
		byte[] bytes = content.toByteArray();
		if (tag < 0)
			return bytes;
		return BerElement.encode(tag, bytes, 0, bytes.length);
	}
}
