/*
 * Computes a case-insensitive polynomial string hash: each character is added after multiplying
 * the running value by 37, starting from 173. The serializers use it for their object IDs.
 */
package com.calterix.android.maps;

class HashTools
{
	// ------------------------------- HASH CALCULATION METHODS --------------------------------
    private static final int PRIME=37;
    private static final int SEED=173; 
	
    public static int	GetHash				(int seed, char aChar)
    {
    	// Example: GetHash(173,'a') = 173*37+97 = 6498; large inputs overflow int and wrap
    	// silently.
    	return seed*PRIME+aChar;
    }

    public static int	GetHash				(int seed, char[] charArray)
    {
    	// A null array yields 0, not the seed.
    	if(charArray==null) return 0;
    	for(char aChar : charArray)
    	{
    		seed=GetHash(seed,aChar);
    	}
    	return seed;
    }
    
    public static int	GetHash				(String str)
    {
    	// Lower-casing makes "GeoItems" and "geoitems" hash alike.
    	String strLower=str.toLowerCase();
    	char[] charArray=strLower.toCharArray();
    	return GetHash(SEED,charArray);
    }
    
    public static int	GetHash				(Object[] items)
    {
    	StringBuilder builder=new StringBuilder();
    	for(int ind=0;ind<items.length;ind++)
    	{
    		// Items are joined with '#', so {1,"a"} hashes as "1#a".
    		if(ind!=0) builder.append('#');
    		builder.append(items[ind].toString());
    	}
    	return GetHash(builder.toString());
    }


}
