package com.alvevel.smith.engine.cfutil;

/** 
 * Structure with ordered elements.
 */
public class SmithOrderedStruct extends SmithStruct
{
	static final long  serialVersionUID = -8081742073767462878L;
	
	/**
	 * Values in insertion order, kept next to the key map.
	 */
	private SmithArray asList = new SmithArray(1);

	/**
	 * @see java.util.Map#put(Object, Object)
	 */
	public Object put(Object key, Object value)
	{
		// Every put appends, even when the key is already present.
		asList.add(value);
		return super.put(key, value);
	}

	/**
	 * @see com.alvevel.smith.engine.cfutil.SmithStruct#getElement(String)
	 */
	public Object getElement(String name)
	{
		try
		{
			// A numeric name is always read as a list index, never as a key.
			int index = Integer.parseInt(name);
			return asList.get(index - 1); 
		}
		catch(NumberFormatException e)
		{
			return super.getElement(name);
		}
	}

	/** 
	 * Retrieves array of values in the order they were put
	 */
	public SmithArray getAsList()
	{
		// Returns the live list, not a copy.
		return asList;
	}
}
