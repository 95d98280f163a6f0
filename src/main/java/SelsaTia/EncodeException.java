package SelsaTia;

/** What encoding a frame may throw. */
class EncodeException
	extends Exception
{
}
