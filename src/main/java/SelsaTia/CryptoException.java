/*
 * A checked exception with no message, declared by DigestBase.initialize.
 */
package SelsaTia;

public class CryptoException
    extends Exception
{
}
