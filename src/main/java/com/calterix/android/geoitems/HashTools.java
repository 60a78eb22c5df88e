package com.calterix.android.geoitems;

/**
 * Simple and a more unsecure hash method for a string
 *
 */
class HashTools {
		private static final int PRIME = 37;
		private static final int SEED = 173;
		
		/**
		 * Gets an hash for a range of chars
		 * @param seed The start value of the hash
		 * @param charArray A range of chars
		 * @return an unsecure hash for the in range of chars
		 */
		public static int GetHash( int seed, char charArray[] ) {
			int hash = seed;
			
			// A null array gives 0 and discards the seed.
			if( charArray == null ) {
				hash = 0;
			} else {
				int len = charArray.length;
				
				for(int n = 0; n<len ; ++n ) {
					char c = charArray[n];
					
					hash = GetHash( hash, c );
				}
			}
			
			
			return hash;
		}
		
		/**
		 * Gets an hash for a serie of objects
		 * @param items objects whose string forms are joined with '#'
		 * @return an unsecure hash for the in items
		 */
		public static int GetHash(Object[] items) {
			StringBuilder ids = new StringBuilder();
			for( int ind = 0; ind<items.length; ++ind) {
				// Items are joined with '#', so {1, "a"} hashes "1#a". A null item throws
				// NullPointerException.
				if( ind != 0) ids.append('#');
				ids.append( items[ind].toString() );
			}
					
			return HashTools.GetHash( ids.toString() );
		}
		
		/**
		 * Gets an hash of a char and its predecessor
		 * @param prev Hashcode of the predecessor of the char
		 * @param aChar The char for which the hash must be created
		 * @return an unsecure hash for the char and its predecessor
		 */
		public static int GetHash( int prev, char aChar ) {
			// Overflow wraps silently. Example: GetHash(173, 'a') = 173*37 + 97 = 6498.
			return (prev * PRIME + aChar);
		}
		
		/**
		 * Gets an hash for a string
		 * @param str String of text
		 * @return an unsecure hashcode for the text
		 */
		public static int GetHash( String str ) {
				int ret =SEED;
				
				// "GeoPosItem" and "geopositem" give the same hash, and an empty string gives the
				// seed, 173.
				str = str.toLowerCase(); // case insensitive
				
				char[] charArray = str.toCharArray();
				
				ret = GetHash(ret, charArray );
				
				return ret;
		}

}
