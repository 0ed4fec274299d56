/*
 * Extracts parts of image addresses with one anchored regex: a prefix up to a '|', a directory
 * part ending in '/', and a file name ending in '.jpg'. Each method returns an empty string when
 * the whole input does not match.
 */
package com.mitenia.quateRia;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParseFdfsImageAddr {
	public static String parseImageName(String FdfsImageAddr){
		//输入格式：<前缀>|<路径>/<文件名>.jpg
		Pattern p =Pattern.compile("^(.*)\\|(.*/)([^/]*\\.jpg)$");  
		//output $3 -->
        Matcher m = p.matcher(FdfsImageAddr); 
        String imageAddr="";
        if(m.matches()){
            // For "g|d1/d2/pic.jpg" this yields "pic.jpg"; "g|pic.jpg" fails because a '/' is
            // required after the '|'.
            imageAddr=m.group(3);
        }
        return imageAddr;
		}
	
	public static String parseImageName_WithServerPath(String FdfsImageAddr){
		//输入格式：<前缀>|<路径>/<文件名>.jpg
		Pattern p =Pattern.compile("^(.*)\\|(.*/)([^/]*\\.jpg)$");  
		//output $2+$3 -->
        Matcher m = p.matcher(FdfsImageAddr); 
        String imageAddr="";
        if(m.matches()){
            // The same example gives "d1/d2/pic.jpg".
            imageAddr=m.group(2)+m.group(3);
        }
        return imageAddr;
		}
	
	public static String parseImageNameWtihURL(String FdfsImageAddr){
		//输入格式：<前缀>|<路径>/<文件名>.jpg
		Pattern p =Pattern.compile("^(.*)\\|(.*/)([^/]*\\.jpg)$");  
		//output host+$2+$3 -->
        Matcher m = p.matcher(FdfsImageAddr); 
        String imageAddr="";
        if(m.matches()){
            imageAddr="http://images.app-host.example/"+m.group(2)+m.group(3);
        }
        return imageAddr;
	}
	public static String parseURL2ImageName(String URLImageAddr){
		//输入格式：http://<主机>/<路径>/<文件名>.jpg
		Pattern p =Pattern.compile("^http://([^/]*)(/.*/)([^/]*\\.jpg)$");  
		//output $3 -->
        Matcher m = p.matcher(URLImageAddr); 
        String imageName="";
        if(m.matches()){
        	imageName=m.group(3);
        }
        return imageName;
		}
}
