/*
 * An abstract base type that declares no members of its own.
 */
package SelsaTia;

abstract class BaseNode
{
}
