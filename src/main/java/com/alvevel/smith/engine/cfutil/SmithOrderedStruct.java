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
	 * The key of each value in asList, in the form the key map holds it.
	 */
	private SmithArray keyList = new SmithArray(1);

	/**
	 * @see java.util.Map#put(Object, Object)
	 */
	public Object put(Object key, Object value)
	{
		// A new key appends; a key already present has its value replaced where it stands.
		Object strKey = this.isCaseSensitive ? key : ((String)key).toLowerCase();
		int index = keyList.indexOf(strKey);
		if (index < 0) { keyList.add(strKey); asList.add(value); }
		else asList.set(index, value);
		return super.put(key, value);
	}

	/**
	 * @see java.util.Map#remove(Object)
	 */
	public Object remove(Object key)
	{
		int index = keyList.indexOf(this.isCaseSensitive ? key : ((String)key).toLowerCase());
		if (index >= 0) { keyList.remove(index); asList.remove(index); }
		return super.remove(key);
	}

	/**
	 * @see java.util.Map#clear()
	 */
	public void clear()
	{
		keyList.clear();
		asList.clear();
		super.clear();
	}

	/**
	 * @see com.alvevel.smith.engine.cfutil.SmithStruct#getElement(String)
	 */
	public Object getElement(String name)
	{
		try
		{
			// A numeric name that is no key but a position of the list reads that list value.
			int index = Integer.parseInt(name);
			return (index > 0 && index <= asList.size() && !containsKey(name)) ? asList.get(index - 1) : super.getElement(name);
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
