/*
 * Recognizes PNG and JPG data from its first and last bytes by comparing their lowercase hex form
 * with fixed header and trailer strings.
 */
package com.dorrafen.adlib;

public class FileUtils {
	
	//PNG
    private static final String PNG_HEADER = "89504e470d0a1a0a";//开始8位
    private static final String PNG_END = "49454e44ae426082"; //结束8位
    
    //JPG
    private static final String JPG_HEADER = "ffd8ffe000104a46";//开始8位
    private static final String JPG_END = "ffd9";  //结束4位
    
    /**
     * Each byte becomes two lowercase hex digits, padded with a leading 0. Null or empty input
     * gives null.
     */
    public static String bytesToHexString(byte[] src){   
        StringBuilder stringBuilder = new StringBuilder();   
        if (src == null || src.length <= 0) {   
            return null;   
        }   
        for (int i = 0; i < src.length; i++) {   
            int v = src[i] & 0xFF;   
            String hv = Integer.toHexString(v);   
            if (hv.length() < 2) {   
                stringBuilder.append(0);   
            }   
            stringBuilder.append(hv);   
        }   
        return stringBuilder.toString();   
    }
    
    /**
     * Returns 1 for a PNG header with the PNG trailer, 2 for a JPG header whose tail ends with
     * JPG_END, 3 for any other header, and 0 for null input or a known header with the wrong tail.
     */
    public static int fileTypeCheck(byte[] header, byte[] tail){
		if (header == null || tail == null)
			return 0;
		
		String hexHeader = bytesToHexString(header);
		String hexTail = bytesToHexString(tail);
		
		if (PNG_HEADER.equals(hexHeader)){
			if (PNG_END.equals(hexTail)){
				return 1;
			}else{
				return 0;
			}
		}else if (JPG_HEADER.equals(hexHeader)){
			// Only the last two bytes of the tail are compared for JPG.
			if (hexTail.endsWith(JPG_END)){
				return 2;
			}else{
				return 0;
			}
		}
		
		return 3;
	}
}
