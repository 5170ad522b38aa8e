/*
 * Reads one line from a BufferedReader one character at a time, stopping at '\n', '\r' or end of
 * stream, and throws DaoException when the line exceeds a given character limit.
 */
package com.torleno.commonandroid.util;

import com.torleno.commonandroid.db.DaoException;

import java.io.BufferedReader;
import java.io.IOException;

public class CommonUtil {
    
        
    public static String safeReadLine(BufferedReader br, int maxCharacters) throws IOException {
        
        // A limit of zero or less is rejected before anything is read.
        if (maxCharacters <= 0) {
            throw new DaoException("Invalid readline. Must read a positive number of bytes from the stream", new IOException());
        }
        
        StringBuilder sb = new StringBuilder();
        int c;
        int count=0;
        try {
            while ((c = br.read()) != -1) {
                
                // Only one terminator is consumed, so "\r\n" yields the line here and an empty
                // string on the next call.
                if (c=='\n' || c=='\r') {
                    break;
                }
                else {
                    count++;
                    // count excludes the terminator: with a limit of 3, "abc\n" returns "abc" and
                    // "abcd" throws on the fourth character.
                    if (count > maxCharacters) {
                        throw new DaoException("Invalid readLine. Read more than maximum characters allowed ("+maxCharacters+")",new IOException());
                    }
                    sb.append((char)c);
                }
                
            }
        }
        catch(IOException e) {
            throw new DaoException("Invalid readLine. Problem reading from input stream", e);
        }
        
        //if we read empty string and at EOF, then simply return null
        if (sb.length()==0 && c==-1) {
            // null only at end of stream with nothing read; an empty line before a terminator
            // returns "".
            return null;
        }
        else {
            return sb.toString();
        }
    }
    

}
