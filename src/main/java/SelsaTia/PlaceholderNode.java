/*
 * Adds nothing to BaseNode, so it has exactly the base node's behaviour.
 */
package SelsaTia;

class PlaceholderNode
	extends BaseNode
{
}
