package SelsaTia;

/**
 * Marks a class that the host program runs; the implementations share no method.
 */
interface Executable
{
}
