/*
 * Holds a set of named attributes, each name mapping to a Vector of string values, with an
 * optional list of parent prefixes used as lookup fallbacks. Names given to setAttribute and
 * addValue are parsed by RsbUtil.parseAttributeName under the item's case rule, and the result
 * decides whether a call replaces a single value or works on one position of a multi-valued list.
 * getValue and setValue lowercase names when the item is case-insensitive, while putValues,
 * setSingleValue and appendValue use keys exactly as given. An item can switch to case-insensitive
 * only while it has no attributes. copy and merge move values between items by copying each value
 * Vector.
 */
package SelsaTia;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class RsbItem
{
    /**
     * Key is the local name or "prefix:local"; the value is a Vector of String values.
     * getAttributes hands out this map itself, and setAttributes installs the caller's map as is.
     */
    private HashMap attributes     = new HashMap();
    /**
     * Stays null until getParents or setParents gives it a list; getValues consults it only when
     * it is non-null.
     */
    private Vector  parents        = null;
    private boolean caseSensitive  = false;

    /**
     * Constructor for RSBItem.
     * Creates an item with the given case sensitivity.
     * 
     */
    public RsbItem(final boolean cs)
    {
        // The case rule is fixed for the constructor call but can later be changed through
        // setCaseSensitive.
        this.caseSensitive = cs;
    }

    /**
     * 
     * Clones a RSB Item
     * 
     * @param item
     * @return a copy of the passed in RSB item.
     * @throws RsbException
     * 
     */
    static public RsbItem copy( final RsbItem item) throws RsbException
    {
        // A null source gives null rather than an empty item.
        if( item == null) return null;
        
        final RsbItem ri = new RsbItem( item.isCaseSensitive());
        
        // Copy all attributes and vectors
        final Enumeration e = RsbUtil.keys( item.attributes);
        while( e.hasMoreElements()) {
            final String name = (String)e.nextElement();
            // Each value list is copied into a fresh Vector, so adding to or removing from the
            // copy's lists leaves the source's lists unchanged; the strings themselves are shared.
            ri.putValues( name, new Vector( (Vector)item.attributes.get( name)));
        }
        
        return ri;
    }
    
    /**
     * Merges attributes of the supplied item into this item
     * 
     * @param rsbItem
     * @throws RsbException
     * 
     */
    public void merge( final RsbItem rsbItem) throws RsbException
    {
        // A null source leaves this item unchanged.
        if (rsbItem == null ) { return; }
        
        final Enumeration e = RsbUtil.keys(rsbItem.attributes);
        while (e.hasMoreElements())
        {
            final String name = (String) e.nextElement();
            final Vector v = new Vector((Vector)rsbItem.attributes.get(name));
            if (rsbItem.isCaseSensitive() == isCaseSensitive())
            {
                // Under the same case rule the copied list replaces any list this item already
                // holds under that key; values are not appended.
                putValues(name, v);
            }
            else
            {
                for (int ii=0; ii<v.size(); ii++)
                {
                    // Under differing case rules each value is reset through setAttribute under a
                    // name of the form name#position, e.g. values ["a","b"] under "x" give "x#1"
                    // and "x#2", so the names are parsed under this item's rule; permissive mode
                    // makes a rejected name silently skip that value.
                    setAttribute(name + "#" + (ii + 1), (String)v.elementAt(ii), true);
                }
            }
        }
    }

    
    public boolean isCaseSensitive()
    {
        return caseSensitive;
    }
    
    public void setCaseSensitive(boolean caseSensitive) throws RsbException
    {
        // Only the switch to case-insensitive is blocked once attributes exist, since stored keys
        // may not match the lowercased names getValue and setValue would then look up; switching
        // to case-sensitive is always allowed.
        if (! caseSensitive && attributes.size() > 0)
        {
            throw new RsbException("RSBItem", "An item that already has attributes cannot be changed from case-sensitive to case-insensitive.");
        }       
        this.caseSensitive = caseSensitive;
    }
    
    /**
     * @return Returns the attributes.
     */
    public HashMap getAttributes()
    {
        return attributes;
    }
    
    /**
     * @param attributes The attributes to set.
     */
    public void setAttributes(final HashMap attributes)
    {
        this.attributes = attributes;
    }
    
    /**
     * @return Returns the parents.
     */
    public Vector getParents()
    {
        // Creating the list on first use means that after any call here getValues starts
        // consulting parents, though an empty list adds no matches.
        if (parents == null) parents = new Vector();
        return parents;
    }
    
    /**
     * @param parents The parents to set.
     */
    public void setParents(final Vector parents)
    {
        this.parents = parents;
    }
    
    /**
     * Puts every attribute key matching the given name into the supplied map.
     * 
     * @param pattern
     * @param matchingKeys
     * @param bSchemaFound
     */
    public void addMatchingKeys(AttributeName pattern, HashMap matchingKeys, boolean bSchemaFound)
    {
        // Fills matchingKeys with matching attribute names as keys and "" as values, so the map
        // serves as a set and keys added by earlier calls remain. Each key must match both the
        // prefix test and the local-name test.
        final Enumeration keys = RsbUtil.keys(attributes);
        int wildcardURITerm = 0;
        int wildcardAttrTerm = 0;
        
        while(keys.hasMoreElements())
        {
            //match element name
            wildcardURITerm = 0;
            wildcardAttrTerm = 0;
            
            String elementName = (String)keys.nextElement();
            String localName = "";
            String prefix = "";
            // Splits at the first colon, unless an '@' comes before it: "ns:a@b:c" has prefix
            // "ns", while "a@b:c" is a plain local name.
            int idx = elementName.indexOf(':');
            // a colon after an '@' does not separate a prefix
            if (idx != -1) {
                int idx2 = elementName.indexOf('@');
                if (idx2 >= 0 && idx > idx2) {
                    idx = -1;
                }
            }
            if(idx != -1)
            {
                prefix = elementName.substring(0, idx);
                localName = elementName.substring(idx + 1);
            }
            else
            {
                localName = elementName;
            }
            
            // prefix match
            if(pattern.prefix != null)
            {
                // With a prefix in the pattern, the key's prefix is matched by WildcardMatcher; a
                // key with no prefix is tested as "".
                if(WildcardMatcher.matches(prefix, pattern.prefix))
                    wildcardURITerm = 1;
            }
            else
            {
                // With no prefix in the pattern, only unprefixed keys pass, unless mode flag 5 is
                // on and the pattern's local name is "*", in which case prefixed keys pass too.
                if(prefix.equals(""))   
                    wildcardURITerm = 1;
                if(ModeFlags.isEnabled(5) && "*".equals(pattern.localName))
                    wildcardURITerm = 1;
            }
            
            // local name match
            if(pattern.localName != null)
            {
                // A pattern with no local name matches no key at all.
                if(pattern.meta)
                    { // wildcard match
                    if(WildcardMatcher.matches(localName, pattern.localName))
                        wildcardAttrTerm = 1;
                }
                else
                {
                    if(pattern.localName.equals(localName)) 
                        wildcardAttrTerm = 1;
                }
            }
            
            if (wildcardURITerm == 1 && wildcardAttrTerm == 1)
            {
    
                Vector v = (Vector)getAttributes().get(elementName);
    
                // A multi-valued pattern with no index yields one key per stored value, e.g.
                // "color" holding 3 values gives "color#1", "color#2" and "color#3"; any other
                // pattern yields the bare key.
                if(pattern.multiValued && pattern.index == -1)
                {
               
                    for( int i = 0; i < v.size(); i++)
                    {
                        matchingKeys.put( elementName + "#" + (i + 1), "");
                    }
                }
                else
                    matchingKeys.put(elementName, "");
            }
        }
    
    }
    
    // returns the values of an attribute, also looking under each parent prefix
    public Vector getValues(String attrName)
    {
        // An exact key hit is returned at once; the name is used as given, with no lowercasing.
        Vector v = (Vector)attributes.get(attrName); 
        
        // The fallback runs only for a missed name that has no colon. It tries each parent in list
        // order as "parent:name", and the first hit wins; e.g. parents ["a","b"] and name "x" try
        // "a:x" and then "b:x".
        if (v == null && parents != null)
        {
            // unqualified names only
            if(attrName.indexOf(':') == -1)
            {
                // loop through parents
                for (int i = 0; i < parents.size(); i ++)
                {
                    
                    String parent = (String) parents.elementAt(i);
        
                    v = (Vector)attributes.get(parent + ":" + attrName);
                    
                    if (v != null)
                            break;
                }
            }
            
        }       
        
        return v;           
        
    }
    /*
     ************************************************************
     *Description: 
     *@param nsAttr attribute name, optionally with an index
     *@param attrVal single value to be put at the index location
     *@param bPermissive return false instead of throwing on failure
     *@return - true on successful set, false on failure.
     ************************************************************
     */
    public boolean setAttribute(String nsAttr, String attrVal, boolean bPermissive) throws RsbException
    {   
        // An unparsable name and a meta name both fail; bPermissive turns each failure into a
        // false return instead of an exception.
        AttributeName attr = RsbUtil.parseAttributeName(nsAttr, caseSensitive);
        if (attr != null) {
            if (attr.meta) {
            	if (bPermissive) return false;
            	throw new RsbException("rsb:item", "Attribute '" + nsAttr + "' is a meta attribute used to find the number of values available. It cannot be set.");
            }
        }
        else {
        	if (bPermissive) return false;
        	throw new RsbException("rsb:item", "Invalid attribute name: '" + nsAttr + "'.");
        }
        
       String nsName;
        if (attr.prefix==null) {
            nsName = attr.localName;
        } else {
            nsName = attr.prefix + ":" + attr.localName;
        }
        
        // A multi-valued name works on one position of the list, or on the end when its index is
        // -1; any other name replaces the whole list.
        if (attr.multiValued) {
            final Vector v = (Vector)attributes.get(nsName);
            if( v == null) 
            {
            	// A null value for a name with no list yet returns false even when not permissive,
            	// and nothing is stored.
            	if (attrVal == null) return false;
                Vector vAttr = new Vector();             
                if( attrVal != null) 
                {
                	if (attr.index == -1) {
                		vAttr.add(attrVal);
                	}
                	else
                	{
                		// Indexes above 16384 are refused, which caps the padding a single call
                		// can create.
                		if (attr.index <= 16384) {                    
	                		// Pads with "" up to the index and then fills that slot, counting from
	                		// 1: index 3 on an empty list gives ["", "", value].
	                		for( int i = vAttr.size(); i < attr.index; i++) 
	                		{
                				vAttr.insertElementAt("", vAttr.size());
	                		}
	                		vAttr.setElementAt( attrVal, attr.index - 1);
                		}
                		else {
                			if (bPermissive) return false;
                			throw new RsbException("rsb:item", "An attribute cannot hold more than 16384 values.");
                		}
                	}
                    attributes.put( nsName, vAttr);
                }               
            }
            else
            {
                if( attrVal != null) 
                {
                    // Index -1 appends; otherwise the list is padded as needed and the slot at the
                    // index is overwritten, so earlier values at other positions stay.
                    if( attr.index == -1) 
                    {
                        v.add(attrVal);
                    } 
                    else 
                    {
                        if (attr.index > 16384) {
                            if (bPermissive) return false;
                            throw new RsbException("rsb:item", "An attribute cannot hold more than 16384 values.");
                        }
                        for( int i = v.size(); i < attr.index; i++) {
                            v.insertElementAt("", v.size());
                        }
                        v.setElementAt( attrVal, attr.index - 1);
                    }
                    attributes.put( nsName, v);
                }
                else if( v.size() >= attr.index && attr.index > 0) {
                    // A null value with an index inside the list removes that element, shifting
                    // later ones down, and drops the key once the list is empty; a null value with
                    // index -1 or past the end changes nothing and still returns true.
                    v.removeElementAt( attr.index - 1);
                    if( v.size() == 0)
                        attributes.remove( nsName);
                }               
            }
        }
        else 
        {           
            // A null value removes the attribute, through setSingleValue.
            setSingleValue( nsName, attrVal);
        }   	
    
        return true; 
    }

    /**
     * The first value of the name, matched as this item's case rule matches names; null when none.
     */
    public String getValue(String name)
    {
        // Lowercasing only for case-insensitive items matches how such items store names; a
        // missing name or an empty list gives null.
        final Vector v = getValues(caseSensitive ? name : name.toLowerCase());
        return v == null || v.isEmpty() ? null : (String) v.elementAt(0);
    }

    /**
     * Gives the name this one value, matched as this item's case rule matches names; null removes it.
     */
    public void setValue(String name, String value)
    {
        // A null value removes the name.
        setSingleValue(caseSensitive ? name : name.toLowerCase(), value);
    }

    /**
     * Replaces any existing list with a one-element list; the name is used exactly as given.
     */
    public void setSingleValue( String attrName, String attrVal) {
        if (attrVal != null) {
            Vector vec = new Vector();
            vec.insertElementAt(attrVal, 0);
            attributes.put( attrName, vec );
        } else {
            attributes.remove(attrName);
        }
    }

    /**
     * The given Vector is stored itself, so later changes the caller makes to it show up in this
     * item; null removes the name.
     */
    public void putValues(String attrName, Vector vec)
    {
        if( vec != null) {
	        attributes.put( attrName, vec);
        } else {
            attributes.remove(attrName);
        }
    }
    
    /*
     ************************************************************
     *Description: add a value to specified attrName
     ************************************************************
     */
    public void addValue(String nsAttr, String attrVal) throws RsbException
    {   	
    // A null value returns before the name is parsed, so even an invalid name is silently ignored
    // in that case.
    if( attrVal == null) return;
    
        AttributeName attr = RsbUtil.parseAttributeName(nsAttr, caseSensitive);
        if (attr != null) {
            // Multi-valued names are rejected as well as meta names, although the message mentions
            // only the meta case.
            if (attr.meta  || attr.multiValued) {
            	throw new RsbException("rsb:item", "Attribute '" + nsAttr + "' is a meta attribute used to find the number of values available. It cannot be set.");
            }
        }
        else {
        	throw new RsbException("rsb:item", "Invalid attribute name: '" + nsAttr + "'.");
        }

        
       String nsName;
        if (attr.prefix==null) {
            nsName = attr.localName;
        } else {
            nsName = attr.prefix + ":" + attr.localName;
        }
        
        final Vector v = (Vector)attributes.get(nsName);
        
        Vector vAttr = new Vector();
        // An existing list is appended to in place, so any reference already taken to it sees the
        // new value.
        if( v != null) vAttr = v;

        vAttr.add(attrVal);
        attributes.put( nsName, vAttr);

    }

    /*
     ************************************************************
     *Description: append a single value to the end of the vector
     *@param attrName
     *@param attrVal
     ************************************************************
     */
    public void appendValue(String attrName, String attrVal)
    {
        // No parsing or lowercasing happens here: the key is used raw and a null value is ignored.
        if( attrVal != null) {
            Vector v = (Vector)attributes.get(attrName);
            Vector vAttr = new Vector();
            if( v != null) vAttr = v;
            vAttr.add(attrVal);
            attributes.put( attrName, vAttr);
        }
    }

    /**
     * Description: remove passed in list of attributes or whole item
     * 
     * @param vAttr vector of items to remove, null for whole item
     * @throws RsbException
     */
    
    public void removeAttributes( final Vector vAttr) throws RsbException
    {
        // Clearing swaps in a new map, so a map obtained earlier from getAttributes keeps the old
        // entries and is no longer this item's map.
        if( vAttr == null) {
            attributes = new HashMap();   	
        } else {
            for( int i = 0; i < vAttr.size(); i++)
                attributes.remove(vAttr.elementAt(i));
        }
    }
    
    /*
     ************************************************************
     *Description: Converts this RSBItem to String.
     *@return String 
     ************************************************************
     */
    @Override
    public String toString(){
        final StringBuffer s = new StringBuffer();
        final Enumeration enu = RsbUtil.keys(attributes);
        while(enu.hasMoreElements()) 
        {
            final String strKey = (String)enu.nextElement();
            s.append(strKey).append("=");
            // Each key comes from the map itself, so this lookup hits directly and never uses the
            // parent fallback. Every line has the form "key=v1, v2" followed by " \r\n".
            final Vector v = getValues(strKey);
            for(int i=0; i<v.size(); i++)
            {
            	s.append((String)v.get(i));
            	if(i!=v.size()-1){
            		s.append(", ");
            	}
            }
            s.append(" \r\n");
        }
        return s.toString();
    }
}
