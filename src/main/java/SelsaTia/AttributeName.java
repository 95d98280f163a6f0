package SelsaTia;

/**
 * An attribute name as RsbUtil.parseAttributeName reads it: "prefix:local", then "#" or "#n".
 */
public class AttributeName
{
    /** Null when the name has none. */
    public String prefix;
    public String localName;
    /** The prefix or local name holds '*' or '?', so the name is a pattern. */
    public boolean meta;
    /** The name ends in "#" or "#n". */
    public boolean multiValued;
    /** The n of "#n", counting from 1; -1 when none. */
    public int index = -1;
}
