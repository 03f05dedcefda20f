package com.ibm.pdt.debugtool.profile.util;

/**
 * Class for converting between a String and a Base-64 encoded String.
 * 
 * A group of 3 characters can be broken into four, 6-bit quantities. Each of
 * these 6-bit values, then, is converted to a printable ASCII character from
 * the symbol table. A length not divisible by three will need a '=' 
 * character to be placed in the results to signify the end of the string.
 *
 */
public class Base64 {
    
    public static final String COPY_RIGHT = " Licensed Materials - Property of IBM 5655-W45: Debug Tool for z/OS Copyright IBM Corp. 2010 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
		    
    /**
     * Standard Base64 alphabet. A symbol's index is its 6-bit value.
     */
    static String encodeTable = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    
    /**
     * Base64 Decoding...
     * We simply reverse the encoding process to get back the originality...
     * The only corner case is that there might be some "=" inside and some 
     * trim is needed.  
     * @param msg the string to decode.
     * @return the Decoded String.
     */
    public static StringBuffer basicDecoding(String msg) {
        StringBuffer message  = new StringBuffer();
        char ch = '0';
        int strLen = msg.length();
        // Only complete 4-symbol groups are decoded. Trailing symbols past a multiple of 4 are
        // ignored, and an empty input gives an empty result.
        int numGroups = strLen/4;
        int ii = 0, pos = 0;
        int code1, code2, code3, code4;
        while (ii < numGroups) {
            // Find out the postion in the encodeTable.
            code1 = encodeTable.indexOf(msg.charAt(pos));
            code2 = encodeTable.indexOf(msg.charAt(pos + 1));
            code3 = encodeTable.indexOf(msg.charAt(pos + 2));
            code4 = encodeTable.indexOf(msg.charAt(pos + 3));
            
            // Get the quartet...
            ch = (char)(((code1 & 0x3F)  << 2) | ((code2 & 0x30) >>> 4));
            message.append(ch);
            // '=' is not in the table, so indexOf returns -1 and decoding stops at the first
            // padded position. For example, "TQ==" gives 'T'=19 and 'Q'=16, so (19<<2)|(16>>4) =
            // 77, which is "M".
            if(code3<0)
                break;
            ch = (char)(((code2 & 0xF)  << 4) | ((code3 & 0x3C) >>> 2 ));
            message.append(ch);
            if(code4<0)
                break;
            ch = (char)(((code3 & 0x3)  << 6) | ((code4 & 0x3F)));
            message.append(ch);
            
            pos+=4;
            ii++;
        }
        
        return message;
    }
    
    // Base64 Encoding...
    // Actually, we are simply dealing with every 3 bytes...
    /**
     * Encodes the string as Base64.
     * 
     * @param msg the string to be encoded
     * 
     * @return the Base64 encoded string
     */
    public static StringBuffer basicEncoding(String msg) {
        // Only the low 8 bits of each char are encoded. For example, "Man" (0x4D 0x61 0x6E) gives
        // 19, 22, 5, 46, which is "TWFu".
        int strLen = msg.length(), numGroups = strLen/3, leftOver = strLen%3;
        StringBuffer base64 = new StringBuffer();
        char ch1 = '0', ch2='0', ch3 = '0';
        int code1, code2, code3, code4, ii, pos;
        for (ii = 0, pos = 0; ii < numGroups; ii++, pos+=3) {
            ch1 = msg.charAt(pos);
            ch2 = msg.charAt(pos+1);
            ch3 = msg.charAt(pos+2);
            
            code1 = (ch1 & 0xFC) >>> 2;
            code2 = ((ch1 & 0x3) << 4) | ((ch2 & 0xF0) >>> 4);
            code3 = ((ch2 & 0xF) << 2) | ((ch3 & 0xC0) >>> 6);
            code4 = (ch3 & 0x3F);
        
            base64.append( encodeTable.charAt(code1) );
            base64.append( encodeTable.charAt(code2) );
            base64.append( encodeTable.charAt(code3) );
            base64.append( encodeTable.charAt(code4) );
        }
        
        // A tail of 2 chars becomes 3 symbols plus "=", and a tail of 1 char becomes 2 symbols
        // plus "==". The missing char is taken as 0, so "M" encodes to "TQ==".
        switch(leftOver) {
            case 2:
                ch3 = (char)0;
                ch1 = msg.charAt(pos);
                ch2 = msg.charAt(pos+1);
                code1 = (ch1 & 0xFC) >> 2;
                code2 = ((ch1 & 0x3) << 4) | ((ch2 & 0xF0) >> 4);
                code3 = ((ch2 & 0xF) << 2) | ((ch3 & 0xC0) >> 6);
                base64.append( encodeTable.charAt(code1) );
                base64.append( encodeTable.charAt(code2) );
                base64.append( encodeTable.charAt(code3) );
                base64.append("=");
                break;
            case 1:
                ch2 = (char)0;
                ch1 = msg.charAt(pos);
                code1 = (ch1 & 0xFC) >>> 2;
                code2 = ((ch1 & 0x3) << 4) | ((ch2 & 0xF0) >> 4);
                base64.append( encodeTable.charAt(code1) );
                base64.append( encodeTable.charAt(code2) );
                base64.append("==");
                break;
            default:
                break;
        }
        
        return base64;
    }
}
