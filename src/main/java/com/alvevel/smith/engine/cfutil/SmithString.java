/*
 * Static string functions for an expression engine. Positions are 1-based, and 0 means "not
 * found". Bad arguments are reported as ExpressionException or ApplicationException carrying an
 * ErrMsg key. Most short overloads pass defaults (start 1, scope "one", case-sensitive) to one
 * full form. Regex search compiles each pattern with the ORO Perl5 classes and returns either a
 * position or a SmithStruct of "len" and "pos" arrays, while regex replace goes through
 * String.replaceFirst/replaceAll. No state is shared; every call builds its own buffers, compiler
 * and matcher.
 */
package com.alvevel.smith.engine.cfutil;

import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.ApplicationException;
import com.alvevel.smith.engine.exception.BaseException;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.exception.ExpressionException;
import com.alvevel.smith.engine.util.SmCast;

import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

import jodd.util.StringUtil;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * 文字列関連の関数．
 */
public class SmithString {
	/**
	 * Returns the UTF-16 code unit of the first character, so "A" gives 65; an empty string gives
	 * 0 rather than failing.
	 */
	public final static int Asc( String str ) {
		if ( str.length() == 0 )
			return 0;
		return (int)str.charAt( 0 );
	}
	/**
	 * Negative codes are rejected and 0 yields the empty string; the char cast keeps only the low
	 * 16 bits, so 65601 gives "A".
	 */
	public final static String Chr( int arg ) {
		if ( arg < 0 )
			throw new ExpressionException( new ErrMsg( "error.conversation.illegal_character_code"
												 , "Chr"
												 , new Integer( arg ) ) );
		return arg == 0 ? "" : new String( new char[]{(char)arg} );
	}
	/**
	 * Pads alternately on the right and then the left, so an odd surplus lands on the right: "ab"
	 * at width 5 becomes one space, "ab", two spaces. A width not above the length returns the
	 * text unchanged.
	 */
	public static String Cjustify( String s, int width ) {
		int l = s.length();
		StringBuffer sb = new StringBuffer( s );
		sb.ensureCapacity( width );
		while ( l < width ) {
			sb.append( ' ' );
			if ( ++l < width ) {
				sb.insert( 0, ' ' );
				l++;
			}
		}
		return new String( sb.toString() );
	}
	public static int Compare( String str1, String str2 ) {
		int i = str1.compareTo( str2 );
		// Collapses compareTo's arbitrary difference to -1, 0 or 1.
		return i == 0 ? 0 : i > 0 ? 1 : -1;
	}
	public static int CompareNoCase( String str1, String str2 ) {
		// Both sides are upper-cased with the default locale before comparing.
		return Compare( str1.toUpperCase(), str2.toUpperCase() );
	}
	public static boolean Contains( String text, String pattern ) {
		if ( text == null || pattern == null )
			return false;
		return text.indexOf( pattern ) >= 0;
	}
	/**
	 * Converts the 1-based start to a 0-based offset and shifts the result back, so a miss (-1)
	 * becomes 0. Find("lo","hello") gives 3+1 = 4. An empty substring returns start itself.
	 */
	public static int Find( String substring, String string, int start ) {
		int o = start - 1;
		if ( substring.equals( "" ) )
			return start;
		else
			return string.indexOf( substring, o ) + 1;
	}
	public static int Find( String substring, String string ) {
		return Find( substring, string, 1 );
	}
	public static int FindNoCase( String substring, String string, int start ) {
		return Find( substring.toUpperCase(), string.toUpperCase(), start );
	}
	public static int FindNoCase( String substring, String string ) {
		return FindNoCase( substring, string, 1 );
	}
	public static int FindOneOf( String set, String string, int start ) {
		// An empty set finds nothing and returns 0.
		if ( set.equals( "" ) ) {
			return 0;
		} else {
			// set up our first position
			int o = start - 1;
			
			// declare an int for our lowest index
			int pos = string.length();
			
			// loop over the set to find the next lowest one index
			for ( int i = 0; i < set.length(); i++ ) {
				
				// pull out next char of set
				char ch = set.charAt( i );

				// find the position of the char in the string
				int tmp = string.indexOf( ch
										, o );

				// if the new pos is lower then set it
				if ( tmp < pos && tmp >= 0 ) {
					pos = tmp;
				}
			}
			
			// Example: set "xl" in "hello": 'x' misses (-1 is skipped), 'l' is at 2, so the result
			// is 3.
			return pos >= string.length() ? 0 : pos + 1;
		}
	}
	public static int FindOneOf( String set, String string ) {
		return FindOneOf( set, string, 1 );
	}
	public static String GetToken( String string, int index, String delimiters ) {
		// Tokens are counted first, so an index of 0 or past the last token returns "" without
		// calling ListGetAt.
		return index < 1
					|| index > ( new StringTokenizer( string
													, delimiters ) ).countTokens()
			? "" : SmithList.ListGetAt( string
											  , index
											  , delimiters );
	}
	public static String GetToken( String string, int index ) {
		// Default delimiters are space, tab and newline.
		return GetToken( string, index, " \t\n" );
	}
	/**
	 * Position counts the characters kept before the insertion: Insert("X","abc",1) gives "aXbc".
	 * 0 prepends, the length appends, and anything larger is rejected.
	 */
	public static String Insert( String substring, String string, int position ) {
		if ( position == 0 )
			return new StringBuffer().append( substring ).append( string ).toString();
		else if ( position > string.length() )
			throw new ExpressionException( new ErrMsg( "error.string.illegal_string_index"
											, "Insert"
											, new Integer( position ) ) );
		else
			return position == string.length()
				? new StringBuffer().append( string ).append( substring ).toString()
				: new StringBuffer().append( string.substring( 0, position ) ).append( substring ).append( string.substring( position ) ).toString();
	}
	/**
	 * Escapes backslash, both quote marks and the listed control characters for a JavaScript
	 * string literal; every other character, including other control characters, is copied as is.
	 */
	public final static String JSStringFormat( String s ) {
		int len = s.length();
		StringBuffer sb = new StringBuffer( len );
		for ( int i = 0; i < len; i++ ) {
			char ch = s.charAt( i );
			switch ( ch ) {
				case '\b' : sb.append( "\\b" ); break;
				case '\t' : sb.append( "\\t" ); break;
				case '\n' : sb.append( "\\n" ); break;
				case '\f' : sb.append( "\\f" ); break;
				case '\r' : sb.append( "\\r" ); break;
				case '"' : sb.append( "\\\"" ); break;
				case '\'' : sb.append( "\\'" ); break;
				case '\\' : sb.append( "\\\\" ); break;
				default : sb.append( ch );
			}
		}
		return sb.toString();
	}
	public final static String LCase( String str ) {
		return str != null ? str.toLowerCase() : null;
	}
	public final static String Left( String str, int len ) {
		int l = str.length();
		// Length must be at least 1; a length beyond the string returns the whole string.
		if ( len <= 0 )
			throw new ExpressionException( new ErrMsg( "error.string.illegal_string_length"
											, "Left"
											, new Integer( len ) ) );
		return str.substring( 0, len < l ? len : l );
	}
	public static String Ljustify( String s, int width ) {
		int l = s.length();
		StringBuffer sb = new StringBuffer( s );
		sb.ensureCapacity( width );
		while ( l < width ) {
			// Pads only on the right.
			sb.append( ' ' );
			l++;
		}
		return new String( sb.toString() );
	}
	public static String LTrim( String str ) {
		// A string that trims to empty returns "" at once. Otherwise the scan below stops at the
		// first character that is not a Unicode space separator, so a leading tab is kept.
		if ( str.trim().equals( "" ) ) {
			return "";
		} else {
			int i = 0;
			int len = str.length();
			for (; i < len; ++i) {
				if ( Character.isSpaceChar( str.charAt( i ) ) ) {
					continue;
				} else {
					break;
				}
			}
	
			return str.substring( i  );
		}
	}
	public final static String Mid( String str, int start, int len ) {
		int length = str.length();
		// Start must be 1 or more and len 0 or more; either rule broken throws the same index
		// error.
		if ( start <= 0 )
			throw new ExpressionException( new ErrMsg( "error.string.illegal_string_index"
							, "Mid"
							, new Integer( start ) ) );
		if ( len < 0 )
			throw new ExpressionException( new ErrMsg( "error.string.illegal_string_index"
							, "Mid"
							, new Integer( len ) ) );
		// A start past the end or a zero length gives ""; a span running past the end is clipped.
		// Mid("hello",2,10) gives "ello".
		return start > length || len <= 0 ? ""
			: ( start - 1 + len > length ? str.substring( start - 1 )
				: str.substring( start - 1, start - 1 + len ) );
	}
	public final static String ParagraphFormat( String str ) {
		int len = str.length();
		StringBuffer sb = new StringBuffer( len );
		// aware is true right after a lone LF, so a second LF in a row marks a paragraph break.
		boolean aware = false;
		for ( int i = 0; i < len; i++ ) {
			char c = str.charAt( i );
			if ( c == '\r' ) {
				// CR
				if ( i + 1 < len && str.charAt( i + 1 ) == '\r' )
					aware = false; // CR CR
				sb.append( ' ' );
			} else if ( c == '\n' ) {
				// LF
				if ( aware ) { // aware LF LF
					// For "a\r\n\r\nb", each CR and the first LF give a space and the second LF
					// gives " <P>" plus CRLF; the loop then appends "b" and a closing " <P>".
					sb.append(" <P>\r\n" );
					aware = false;
				} else { // aware LF
					sb.append( ' ' );
					aware = true;
				}
			} else {
				sb.append( c );
				aware = false;
			}
		}
		sb.append( " <P>" );
		return sb.toString();
	}
	public static Integer REFind( String regexpr, String str ) {
		// The cast holds because subexpr is false, which always yields an Integer.
		return (Integer)REFind( regexpr, str, 1, false, true );
	}
	public static Integer REFind( String regexpr, String str, int start ) {
		return (Integer)REFind( regexpr, str, start, false, true );
	}
	public static Object REFind( String regexpr, String str, int start, boolean subexpr ) {
		return REFind( regexpr, str, start, subexpr, true );
	}
	public static Object REFind( String regexp, String str, int start, boolean subexpr, boolean casesensitive ) {
		final String LEN = "len";
		final String POS = "pos";
		int strlen = str.length();
		// Starts below 1 are clamped to 1 instead of rejected.
		if ( start < 1 ) start = 1;
		PatternCompiler compiler = new Perl5Compiler();
 		PatternMatcher matcher= new Perl5Matcher();
 		PatternMatcherInput input = new PatternMatcherInput( str );
 		
 		Pattern pattern = null;
 		try {
 			// With casesensitive false, the pattern is compiled case-insensitive.
 			int options = casesensitive ? Perl5Compiler.DEFAULT_MASK : Perl5Compiler.CASE_INSENSITIVE_MASK;
			pattern = compiler.compile( regexp, options );
		} catch ( MalformedPatternException e ) {
			// Malformed patterns surface as BaseException carrying ORO's message.
			throw new BaseException( e.getMessage() );
		}
		
		// start searching at the requested position
		input.setCurrentOffset( start - 1 );
		// A start past the end skips matching and falls into the not-found branch.
		if ( start <= strlen && matcher.contains( input
												, pattern ) ) {
			MatchResult res = matcher.getMatch();
			if ( subexpr ) {
				// Group 0 is the whole match, so the arrays hold the whole match first and then
				// each subexpression. For REFind("b+","abbc",1,true) the result is len [2], pos
				// [2].
				int num = res.groups();
				SmithArray len = new SmithArray(1);
				SmithArray pos = new SmithArray(1);
				for ( int i = 0; i < num; i++ ) {
					int start_pos = res.beginOffset( i );
					int end_pos = res.endOffset( i );
					len.add( new Integer( end_pos - start_pos ) );
					// ORO offsets are 0-based; adding 1 gives the engine's 1-based positions.
					pos.add( new Integer( start_pos + 1 ) );
				}
				
				SmithStruct struct = new SmithStruct();
				struct.put( LEN
								  , len );
				struct.put( POS
								  , pos );
				return struct;
			} else {
				// Returns only the 1-based start of the whole match.
				return new Integer( res.beginOffset( 0 ) + 1 );
			}
		} else {
			// Not found: with subexpr the struct holds a single 0 in each array; without it, plain
			// 0.
			if ( subexpr ) {
				SmithStruct struct = new SmithStruct();
				
				SmithArray len = new SmithArray();
				len.add( new Integer( 0 ) );
				
				SmithArray pos = new SmithArray();
				pos.add( new Integer( 0 ) );
				
				struct.put( LEN
								  , len );
				struct.put( POS
								  , pos );
				
				return struct;
			} else {
				return new Integer( 0 );
			}
		}
	}
	public final static Integer REFindNoCase( String regexpr, String str ) {
		// These NoCase overloads differ from REFind only in passing casesensitive false.
		return (Integer)REFind( regexpr, str, 1, false, false );
	}
	public final static Integer REFindNoCase( String regexpr, String str, int start ) {
		return (Integer)REFind( regexpr, str, start, false, false );
	}
	public final static Object REFindNoCase( String regexpr, String str, int start, boolean subexpr ) {
		return REFind( regexpr, str, start, subexpr, false );
	}
	/**
	 * Start is 1-based. StringBuffer.delete clips an end beyond the length, so
	 * RemoveChars("hello",2,9) gives "h". A start past the end throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String RemoveChars( String s, int start, int len ) {
		StringBuffer sb = new StringBuffer( s );
		sb.delete( start - 1, start - 1 + len );
		return sb.toString();
	}
	public static String RepeatString( String string, int count ) {
		// Zero or negative counts give "".
		if ( count <= 0 )
			return "";
		else {
			StringBuffer sb = new StringBuffer( count * string.length() );
			for ( int i = 0; i < count; i++ )
				sb.append( string );
			return sb.toString();
		}
	}
	public static String Replace( String inputString, String searchString, String replace, String scope, boolean casesensitive ) {
		int searchLen = searchString.length();
		// An empty search string is rejected, since it would match everywhere.
		if ( searchLen == 0 )
			throw new ExpressionException( new ErrMsg(
				"error.string.illegal_string_length"
				, "Replace"
				, new Integer(searchLen) ) );
		
		// Matching runs on lowercased copies, but text is copied from inputString at the same
		// indices, so unmatched parts keep their case.
		String searchIn = casesensitive ? inputString : inputString.toLowerCase();
		String searchFor = casesensitive ? searchString : searchString.toLowerCase();
		
		int numFound = searchIn.indexOf(searchFor);
		
		// ensure to return inputString, not lowercase version
		if (numFound == -1)
			return inputString;
		
		int srcLen = searchIn.length();
		
		StringBuffer str = new StringBuffer(srcLen);
		int lastpos = 0;
		
		// Only "all", in any case, replaces every match; any other scope replaces the first only.
		if (scope.equalsIgnoreCase("all")) {
			while (numFound != -1) {
				str.append(inputString.substring(lastpos, numFound));
				str.append(replace);
				// The search resumes after the replaced text, so matches never overlap:
				// Replace("aaa","aa","b","all") gives "ba".
				lastpos = numFound + searchLen;
				numFound = searchIn.indexOf(searchFor, lastpos);
			}
		} else {
			str.append(inputString.substring(0, numFound));
			str.append(replace);
			lastpos = numFound + searchLen;
		}
		
		str.append(inputString.substring(lastpos));
		
		return str.toString();
	}
	public static String Replace( String inputString, String searchString, String replace, boolean casesensitive ) {
		return Replace( inputString, searchString, replace, "one", casesensitive );
	}
	public static String Replace( String inputString, String searchString, String replace, String scope ) {
		return Replace( inputString, searchString, replace, scope, true );
	}
	public static String Replace( String inputString, String searchString, String replace ) {
		return Replace( inputString, searchString, replace, "one", true );
	}
	public static String ReplaceNoCase( String inputString, String searchString, String replace, String scope ) {
		return Replace( inputString, searchString, replace, scope, false );
	}
	public static String ReplaceNoCase( String inputString, String searchString, String replace ) {
		return Replace( inputString, searchString, replace, "one", false );
	}
	/**
	 * StringTokenizer drops empty items, so "a,,b" yields two entries, not three.
	 */
	private static String[] listToStringArray( String in ) {
		StringTokenizer st = new StringTokenizer( in
												, "," );
		String[] str = new String[st.countTokens()];
		int i = -1;
		while ( st.hasMoreTokens() ) {
			str[++i] = st.nextToken();
		}
		return str;
	}
	public static String ReplaceList( String str, String list1, String list2 ) {
		
		// Items of list1 and list2 are paired by position and both arrays are passed to jodd's
		// StringUtil.replace.
		return StringUtil.replace( str
								, listToStringArray(list1)
								, listToStringArray(list2) );
	}
	public static String ReReplace( String str, String regex, String replacement, String scope ) {
		if (str != null) {
			// "one", in any case, replaces the first match; any other scope replaces all. The
			// replacement follows java.util.regex rules, so "$" and "\" in it are special.
			return "one".equalsIgnoreCase(scope) ? str.replaceFirst(regex, replacement) : str
					.replaceAll(regex, replacement);
		}
		return null;
	}
	public static String ReReplace( String str, String regex, String replacement ) {
		return ReReplace(str, regex, replacement, "one");
	}
	
	public final static String ReReplaceNoCase( String string, String substring, String replace ) {
		// The "(?i)" inline flag makes the whole pattern case-insensitive.
		return ReReplace(string, "(?i)" + substring, replace, "one");
	}
	public final static String ReReplaceNoCase( String string, String substring, String replace, String scope ) {
		return ReReplace(string, "(?i)" + substring, replace, scope );
	}
	public final static String Reverse( String str ) {
		return ( new StringBuffer( str ) ).reverse().toString();
	}
	public final static String Right( String str, int len ) {
		int l = str.length();
		// Length must be at least 1; a length beyond the string returns the whole string.
		if ( len <= 0 )
			throw new ExpressionException( new ErrMsg( "error.string.illegal_string_length"
											, "Right"
											, new Integer( len ) ) );
		return str.substring( l <= len ? 0 : l - len );
	}
	public static String Rjustify( String s, int width ) {
		int l = s.length();
		StringBuffer sb = new StringBuffer( s );
		sb.ensureCapacity( width );
		while ( l < width ) {
			// Pads only on the left.
			sb.insert( 0, ' ' );
			l++;
		}
		return new String( sb.toString() );
	}
	public static String RTrim( String str ) {
		// Mirrors LTrim from the end, stopping at the last character that is not a Unicode space
		// separator.
		if ( str.trim().equals( "" ) ) {
			return "";
		} else {
			int i;
			for (i = str.length() - 1; i >= 0; --i) {
				if ( Character.isSpaceChar( str.charAt( i ) ) ) {
					continue;
				} else {
					break;
				}
			}
	
			// i is the index of the last kept character, so the end bound is i + 1.
			return str.substring( 0, i + 1 );
		}
	}
	public static String SpanExcluding( String str, String set ) {
		// The set characters act as delimiters, so the first token is the text up to the first set
		// character. It is returned only when it starts at index 0: ("abc,d", ",") gives "abc",
		// and (",abc", ",") gives "".
		StringTokenizer st = new StringTokenizer( str
												, set );
		if ( st.hasMoreTokens() ) {
			String currToken = st.nextToken();
			return ( str.indexOf( currToken ) != 0 ) ? "" : currToken;
		}
		else
			return "";
	}
	public static String SpanIncluding( String str, String set ) {
		// Also uses the set as delimiters, but returns the run of set characters before the first
		// token: ("aab!", "ab") gives "aab". A string made only of set characters has no tokens
		// and comes back whole.
		StringTokenizer st = new StringTokenizer( str
												, set );
		if ( st.hasMoreTokens() ) {
			String currToken = st.nextToken();
			return ( str.indexOf( currToken ) == 0 ) ? "" : str.substring( 0, str.indexOf( currToken ) );
		}
		else
			return str;
	}
	public final static String StripCr( String str ) {
		String cr = "\r";
		// Create a string tokenizer
		StringTokenizer st = new StringTokenizer( str, cr );
		
		// Rebuild the string removing cr chars
		StringBuffer sb = new StringBuffer(str.length());		
		while ( st.hasMoreTokens() )
			sb.append( st.nextToken() );
		return sb.toString();
	}
	public static int Len( String str ) {
		// Null counts as length 0.
		return str == null
						? 0
						: str.length();
	}
	public final static String Trim( String str ) {
		// String.trim removes characters up to U+0020 from both ends.
		return str.trim();
	}
	public final static String UCase( String str ) {
		return str.toUpperCase();
	}
	public static String Concat( String string1, String string2 ) {
		// StringBuffer.append writes a null argument as the text "null".
		return ( new StringBuffer().append( string1 )
				.append( string2 ).toString() );
	}
	
	public static String URLEncodedFormat(String str, String charset) {
		try {
			return SmithURLUtil.encode(str, charset);
		} catch (UnsupportedEncodingException e) {
			// An unknown charset is rethrown as ApplicationException, keeping the original as its
			// cause.
			throw new ApplicationException(new ErrMsg("error.expression.unsupported_encoding", charset), e);
		}
	}

	public static String URLEncodedFormat(String str, SmithContext context) {
		// The response's encoding is used, with UTF-8 when none is set.
		String charset = context.getResponse().getCharacterEncoding();
		if (charset == null) {
			charset = "UTF-8";
		}
		return URLEncodedFormat(str, charset);
	}
	
	public final static String URLDecode(String str, String charset) {
		try {
			return SmithURLUtil.decode(str, charset);
		} catch (UnsupportedEncodingException e) {
			throw new ApplicationException(new ErrMsg("error.expression.unsupported_encoding", charset), e);
		}
	}
	
	public final static String URLDecode(String str, SmithContext context) {
		// Decoding uses the request's encoding, not the response's, with the same UTF-8 default.
		String charset = context.getRequest().getCharacterEncoding();
		if (charset == null) {
			charset = "UTF-8";
		}
		return URLDecode(str, charset);
	}
	
	/**
	 *  String-wrap, optionally stripping Carriage Return and Line Feeds
	 *  
	 *  @param str	string to wrap
	 *  @param wrapLength	wrap length. 
	 *  @param stripCR	whether to replace CR and LF with spaces
	 */	
	public static String Wrap(String str, int wrapLength, boolean stripCR )
	{
	    String s = str;
	    int len = s == null ? 0 : s.length();
	    
	    // Null input, a string shorter than wrapLength, or a non-positive wrapLength comes back as
	    // given; a string exactly wrapLength long still goes through the loop.
	    if( s == null 
	       	|| len < wrapLength
	        || wrapLength <= 0 )
	       	return str;
	
		if ( stripCR ) {
			// Both CR and LF become spaces, so they can serve as break points.
			s = s.replace( '\r', ' ' );
			s = s.replace( '\n', ' ' );
		}
		
		boolean noSpaceFound = false;			
		// Lines are separated with the platform line separator, and one also follows the last
		// line.
		String crlf = System.getProperty( "line.separator" );
		StringBuffer result = new StringBuffer( len );
			
	    // loop through the string, breaking it appropriately
	    int i = 0;
	    while( i < len ) 
	    {
			
	    	int j = i + wrapLength;
	    	noSpaceFound = false;
	    	
	    	if( j > len )
	    		j = len;
	    		
	        // go backwards from the 'nominal' break position
	        // unless we're at the end of the string
		
	        while( j > 0 
	            && j < len
	            && !Character.isWhitespace( s.charAt( j ) ) )
	        {
	            j--;
	        }
	           
	        // check to see if a wrap point was NOT found 
	        if( j <= i) // NO, force break
	        {
	        	j = i + wrapLength;
	        	// inform wrapping algorithm no white space was found
	        	noSpaceFound = true;
	        }
	
	        String oneLine = s.substring( i
	                                    , j );
				                                
	        // Each line is trimmed, so leading or trailing spaces inside the slice are dropped.
	        result.append( oneLine.trim() );
			result.append( crlf );				                                
			
	        // jump ahead our 'nominal' wrap length
	        // if no space was found, else jump ahead splitted word length plus 1
	        
	        if( noSpaceFound )
	        {
	        	i = j;
		      }
	       	else
	       	{
	       		i = j + 1;
	       	}	
	    }
	     
	    return result.toString();
	}
	
	public static String Wrap(String str, int wrapLength )
	{
		return Wrap( str
				   , wrapLength
				   , false );
	}
	
	public static Object JavaCast( String type
								 , Object variable )
	{
		// Type names are matched case-insensitively.
		if( type.equalsIgnoreCase( "int" ) )
		{
			return new Integer( SmCast._intValue( variable ) );
		}else if( type.equalsIgnoreCase( "long" ) ){
			// The long cast drops any fraction toward zero, so a double value of 2.9 becomes 2.
			return new Long( (long) SmCast._doubleValue( variable ) );
		}else if( type.equalsIgnoreCase( "float" ) ){
			// The double is narrowed to float, so precision beyond float's range is lost.
			return new Float( SmCast._doubleValue( variable ) );
		}else if( type.equalsIgnoreCase( "double" ) ){
			return new Double( SmCast._doubleValue( variable ) );
		}else if( type.equalsIgnoreCase( "boolean" ) ){
			return SmCast._booleanValue( variable ) ? Boolean.TRUE : Boolean.FALSE;
		}else if( type.equalsIgnoreCase( "string" ) ){
			return SmCast._stringValue( variable );
		}else if( type.equalsIgnoreCase( "null" ) ){
			return null;
		}
		// Any name not listed above is rejected with a conversion error.
		throw new ExpressionException( new ErrMsg( "error.expression.connot_convert_to_type",type ) );
	}
}
