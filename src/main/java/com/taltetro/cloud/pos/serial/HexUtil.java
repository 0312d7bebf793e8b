/*
 * Converts between byte arrays and hexadecimal text, two characters per byte.
 */
package com.taltetro.cloud.pos.serial;

public final class HexUtil 
{
	public static final char[] HEX_DIGITS = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
	 
	
	/** 从一个byte数组至16进制字符串 */ 
	public static final String toHexString ( byte[] bs )
	{
			StringBuffer sb  =  new StringBuffer( bs.length ); 
			for( int i  =  0; i < bs.length; i ++ ) 
			{
	            // Masking with 0xFF maps a negative byte into 0 to 255, so -1 gives ff rather than
	            // a sign-extended value. A one-digit result such as a for 10 is padded to 0A, and
	            // each pair is upper-cased.
	            String hex = Integer.toHexString(bs[i] & 0xFF);
	            if (hex.length() < 2) 
	            {
	                sb.append(0);
	            }
	            
	            sb.append(hex.toUpperCase());
			}
			return sb.toString();
	} 
	/** 
	 * 从16进制字符串至byte数组。务必确保用此方法生成字符串时， byte数组的长度总是偶数 
	*/
	public static byte[]  fromHexString (String hexString )
	{
		// Reads pairs of upper-case digits, so 0A1F gives {0x0A, 0x1F}; with an odd length the
		// last character is ignored.
		final int len 	=  hexString.length()  /   2 ; 
		byte[] result =  new  byte [len];
		char[] bs 		=  hexString.toCharArray();
		
		for(  int  i  =   0 ; i < len; i ++ ) 
		{
			final byte b0 	=  (byte) "0123456789ABCDEF".indexOf(bs[ 2 * i]);
			final byte b1 	=  (byte) "0123456789ABCDEF".indexOf(bs[ 2 * i + 1 ]); 
			result [i]  =  ( byte)  (( b0  <<   4 ) | b1); 
		}
		
		return result;
	}
    public static byte[] hexToBytesPadded(final String hex ) {
    	final int length 	= hex.length();

		// An odd length gets a leading zero and is retried, so ABC is read as 0ABC and gives
		// {0x0A, 0xBC}.
		if( ( length % 2) != 0 ){
			return hexToBytesPadded("0" + hex);
		}
		final int     bin_length = ( length >= 2 ) ? ( length / 2 ) : length;
		final byte[]  bin		 = new byte[ bin_length ];
		final byte [] bytes		 = hex.getBytes();

		for(int k = 0; k < (hex.length() / 2); k++) {
			  // Letters a to z count from 10, and any other character is treated as an upper-case
			  // letter. For example, 1f gives 1 shifted left 4 places plus 15, which is 31.
			  bin[k] = (byte) (((bytes[k*2] >= '0' && bytes[k*2] <= '9') ? bytes[k*2] - '0' :
				          	  (bytes[k*2] >= 'a' && bytes[k*2] <= 'z') ? bytes[k*2] - 'a' + 10 :
				          	  (bytes[k*2] - 'A' + 10)) << 4);
			  bin[k]+= ((bytes[k*2+1] >= '0' && bytes[k*2+1] <= '9') ? bytes[k*2+1] - '0' :
				          (bytes[k*2+1] >= 'a' && bytes[k*2+1] <= 'z') ? bytes[k*2+1] - 'a' + 10 :
				          (bytes[k*2+1] - 'A' + 10));
		}
			
		return bin;
    }
}
