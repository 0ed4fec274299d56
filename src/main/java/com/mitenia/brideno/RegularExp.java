/*
 * Checks whether a string starts with an ASCII letter using AlphetExp, compiling the pattern again
 * on every call.
 */
package com.mitenia.brideno;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegularExp {
	public static boolean IsMatch(String content){
				Pattern p=Pattern.compile(QuateRiaConfig.AlphetExp);
				Matcher m=p.matcher(content);
				return m.matches();	
	}
}
