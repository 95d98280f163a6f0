package SelsaTia;

/**
 * An input or output parameter's description.
 */
class ParameterInfo
{
    public String name;
    public String description;
    public String required;
    public String type;
    public String defaultValue;
}
