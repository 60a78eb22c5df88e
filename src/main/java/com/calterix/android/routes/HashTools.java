/*
 * Polynomial string hash: starting at 173, each lowercased character c updates h to 37 * h + c
 * with int overflow wrapping, so "ab" hashes to 240524.
 */
package com.calterix.android.routes;

class HashTools
{
    private static final int SEED = 173;
    private static final int PRIME = 37;

    public static int GetHash(int seed, char aChar)
    {

        return PRIME * seed + aChar;
    }

    public static int GetHash(int seed, char[] charArray)
    {
        // A null array yields 0 whatever the seed.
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
        String strLower = str.toLowerCase();
        char[] charArray = strLower.toCharArray();

        return GetHash(SEED, charArray);
    }

    /**
     * Joins the items' toString values with '#' and hashes the result, so ["a", 1] hashes like
     * "a#1"; a null item throws.
     */
    public static int GetHash(Object[] items)
    {
        StringBuilder builder = new StringBuilder();

        for (int ind = 0; ind < items.length; ind++)
        {
            if (ind != 0)
            {
                builder.append('#');
            }
            builder.append(items[ind].toString());
        }
        return GetHash(builder.toString());
    }
}
