package SelsaTia;

/**
 * An action that describes its inputs and outputs.
 */
interface Describable
{
	String getInfo();
}
