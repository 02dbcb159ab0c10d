/*
 * Masks and normalizes request data for monitoring: query and matrix parameter values become "?",
 * digit runs and static-resource file names in URIs become "*", and header and cookie values are
 * hidden unless allowed. normalizeAndMaskURL runs URI normalization before parameter masking; the
 * other helpers work on their own and share only the precompiled patterns.
 */
package com.eg.apm.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlParamMaskHelper
{
	private static int		options					= Pattern.MULTILINE
			| Pattern.CASE_INSENSITIVE;
	private static final String MASK_SYMBOL = "*";
	/**
	 * Group 1 is the parameter name after a '?', '&' or ';'; group 2 is its value, which runs up
	 * to the next '&', '|' or ';'.
	 */
	private static Pattern	URLParamsPattern		= Pattern.compile(
			"(?:\\?|&|;)([^=]+)=([^&|;]+)", Pattern.CASE_INSENSITIVE);
	private static Pattern	staticResourcePattern	= Pattern
			.compile(
					"(.*/)?(.*).(css|js|tiff|gif|png|ico|bmp|jpg|jpeg|webp|svg|svgz)$",
					options);
	private static Pattern	tidyUriMatcherPattern	= Pattern.compile("\\d+",
			options);

	public static String maskURLParams(String urlStr) {
		Matcher urlParamMatcher = URLParamsPattern.matcher(urlStr);

		StringBuilder builder = new StringBuilder().append("");
		int endIndx = 0;

		// The first match keeps everything up to and including its delimiter, while later matches
		// take the delimiter from group().split, so "/a?x=1&y=2" gives "/a?x=?&y=?" with endIndx
		// at 10.
		if (urlParamMatcher.find()) {
			builder.append(urlStr.substring(0, urlParamMatcher.start() + 1));
			builder.append(urlParamMatcher.group(1));
			builder.append("=?");
			endIndx = urlParamMatcher.end();
		}

		while (urlParamMatcher.find()) {
			builder.append(urlParamMatcher.group().split("=")[0]);
			builder.append("=?");
			endIndx = urlParamMatcher.end();
		}
		// Appends whatever follows the last match; with no match endIndx stays 0 and the whole
		// input is copied.
		builder.append(urlStr.substring(endIndx));

		if (builder.length() > 0)
			return builder.toString();
		else
			return urlStr;
	}
	
	public static String normalizeURI(String uri) {

        // uri must be non-null; a lone "/" is returned as is, and any other leading slash is
        // dropped.
        if ("/".equals(uri))
            return uri;

        if (uri.startsWith("/"))
            uri = uri.substring(uri.indexOf('/') + 1);

        // Shrink statics resources
        Matcher staticResourceMatcher = staticResourcePattern.matcher(uri);
        if (staticResourceMatcher.matches()) {

            StringBuilder sb = new StringBuilder();
            String dir = staticResourceMatcher.group(1);
            sb.append(dir == null ? "" : dir.trim()).append("*").append(".")
                    .append(staticResourceMatcher.group(3));
            uri = sb.toString();
        }

        // Replace digit runs with the mask symbol
        Matcher tidyMatcher = tidyUriMatcherPattern.matcher(uri);
        uri = tidyMatcher.replaceAll(MASK_SYMBOL);
        return uri;
    }

    public static String normalizeAndMaskURL(String url) {
        return maskURLParams(normalizeURI(url));
    }
    
    public static String maskHeaderValues(String key, String value ,ArrayList<String> unmaskedHeaderList ){
    	int listSize = unmaskedHeaderList.size();
    	// An empty allow list masks every header, and the lookup matches keys exactly and
    	// case-sensitively.
    	if(listSize >=1){
    		if( unmaskedHeaderList.contains(key)){
    			return value;
    		}
    	}
        return MASK_SYMBOL;
        
    }

   public static String maskCookiesValues(String cookies){
	    StringBuilder maskCookieValue = null;
	    try {
	    	// null and "-" are returned unchanged.
	    	if(cookies !=null && !cookies.equals("-")){
	    		maskCookieValue = new StringBuilder();
	    		StringTokenizer stringTokenizer = new StringTokenizer(cookies, ";");
	    		while (stringTokenizer.hasMoreElements()) {
	    		  String objString = (String) stringTokenizer.nextElement();
		    		  int equalIdx = objString.indexOf("=");
		    		  // Segments without '=' are dropped, and names keep any leading space, so
		    		  // "a=1; b=2" becomes "a=*; b=*;".
		    		  if(equalIdx == -1){
		    			  continue;
		    		  }
		    		  String values = objString.substring(0, equalIdx+1);
		    		 maskCookieValue.append(values).append(MASK_SYMBOL).append(";");
	    		}
	    	}else{
	    		return cookies;
	    	}
	    	
	    	return maskCookieValue.toString();
	    }catch(Exception e){
	    	// On any failure the original string is returned.
	    	e.printStackTrace();
	    	return cookies;
	    }
	}
	

	public static void main(String[] args) {
		BufferedReader reader;
		try {
			reader = new BufferedReader(new FileReader(
					"D:\\Backup\\SpringBootWebstore\\WebStore-UI\\d-sqlparser\\urlList.txt"));
			// Each line is printed masked, followed by a separator line.
			String urlStr = reader.readLine();
			while (urlStr != null) {
				System.out.println(" Masked URL   = " + maskURLParams(urlStr));
				urlStr = reader.readLine();
				System.out
						.println("----------------------------------------------------------------------------------------------------");
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
