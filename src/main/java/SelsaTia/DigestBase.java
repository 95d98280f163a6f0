package SelsaTia;

/**
 * A message digest: input is fed through update in one or more pieces, and digest returns the
 * hash of all of it.
 */
public abstract class DigestBase
{
    protected int hashSize;
    protected byte[] hashValue;

    public abstract void initialize()
        throws CryptoException;

    protected abstract void hashCore(byte[] data, int start,
                                     int length);

    protected abstract byte[] hashFinal();

    public void update(byte[] data, int start,
                       int length)
    {
        hashCore(data, start, length);
    }

    public byte[] digest()
    {
        return hashFinal();
    }
}
