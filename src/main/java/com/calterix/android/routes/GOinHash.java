package com.calterix.android.routes;

// --------------------------------------------------------------------------------
// Die Klasse GOinHash stellt statische Funktionen zur Verfügung, mit denen ein
// einheitlicher Hash-Wert generiert werden kann.
// 
// Der Hash einer Zeichenkette wird immer über die Kleinschreibung der
// Zeichenkette errechnet.
// ---------------------------------------------------------------------------------

class GOinHash
{
    private static final int SEED = 173;
    private static final int PRIME = 37;
    
    /**
     * One step of the hash: 37 * seed + char, wrapping on int overflow.
     */
    public static int GetHash(int seed, char aChar)
    {
    	
        return   PRIME * seed + aChar;
    }

    public static int GetHash(int seed, char[] charArray)
    {
        // A null array gives 0 whatever the seed. An empty array returns the seed unchanged.
        if (charArray == null)
        {
            seed = 0;
        }
        else
        {
            int len = charArray.length;
            
            for (int i = 0; i < len; i++)
            {
                char aChar = charArray[i];
                seed = GetHash(seed, aChar);
            }
        }
        

        return seed;
    }
    
    public static int GetHash(String str)
    {
        // Lower-cased first, so "A" and "a" hash alike; "a" gives 37 * 173 + 97 = 6498. str must
        // not be null.
        String strLower = str.toLowerCase();
        char[] charArray = strLower.toCharArray();
        
        return GetHash(SEED, charArray);
    }
}
