package com.alvevel.smith.engine.cfutil;

import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.exception.ExpressionException;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

/**
 * CFML math functions.
 */
public class SmithMath 
{
	/**
	 * Algorithm name that selects a plain java.util.Random; matched ignoring case.
	 */
	private static final String STANDARD_CF_RANDOM_ALGORYTHM = "CFMX_COMPAT";

	/**
	 * Shared source of seeds only; each call gets its own generator seeded from here, so calls do
	 * not share sequence state.
	 */
	private static final Random seeder = new Random();
	
	/**
	 * Zero is rejected as well as negatives.
	 */
	private static void validatePositiveNumber(double num) 
	{
		if(num <= 0) throw new ExpressionException(new ErrMsg("error.numeric.not_positive_number",String.valueOf(num)));
	}

	/**
	 * Any name other than the standard one goes to SecureRandom.getInstance, and an unknown name
	 * becomes an ExpressionException.
	 */
	private static Random getRandomGenerator(String algorithm) {
		if(algorithm.equalsIgnoreCase(STANDARD_CF_RANDOM_ALGORYTHM)) {
			return new Random(seeder.nextLong());
		} else {
			Random random;
			try {
				random = SecureRandom.getInstance(algorithm);
			} catch(NoSuchAlgorithmException nsae) {
				throw new ExpressionException(new ErrMsg("error.func.algorythm_not_exists",algorithm));
			}
			return random;
		}
	}
	
	/**
	 * Absolute value (Java)
	 */
	public static final double Abs(double number) 
	{
		return Math.abs(number);
	}
	
	/**
	 * Arc-cosine (Java)
	 */	
	public static final double ACos(double number) 
	{
		// Both ends are inclusive: -1 and 1 are accepted.
		if((number < -1) || (number > 1)) throw new ExpressionException(new ErrMsg("error.numeric.illegal_range",String.valueOf(number),String.valueOf(-1.0),String.valueOf(1.0)));
		return Math.acos(number);
	}

	/**
	 * Arc-sine (Java)
	 */	
	public static final double ASin(double number) 
	{
		if((number < -1) || (number > 1)) throw new ExpressionException(new ErrMsg("error.numeric.illegal_range",String.valueOf(number),String.valueOf(-1.0),String.valueOf(1.0)));
		return Math.asin(number);
	}
	
	/**
	 * Arc-tangent (Java)
	 */	
	public static final double Atn(double number) 
	{
		return Math.atan(number);
	}

	/**
	 * AND two integer numbers (like a logical AND)
	 */
	public static final int BitAnd(int left, int right) 
	{
		return left & right;
	}

	/**
	 * OR two integer numbers (like a logical OR)
	 */
	public static final int BitOr(int left, int right) 
	{
		return left | right;
	}

	/**
	 * XOR two integer numbers (like a logical XOR)
	 */
	public static final int BitXor(int left, int right) 
	{
		return left ^ right;
	}

	/**
	 * NOT the given integer number (like a logical NOT)
	 */
	public static final int BitNot(int number) 
	{
		return ~number;
	}
	
	/**
	 * Perform a bit-shift left operation on the given value.
	 */
	public static final int BitSHLN(int number, int numOfPlaces) 
	{
		// Java uses only the low 5 bits of an int shift count, so without this check 32 would act
		// as 0.
		if(numOfPlaces > 31 || numOfPlaces < 0) throw new ExpressionException(new ErrMsg("error.func.invalid_argument_range", "BitSHLN", "2", String.valueOf(numOfPlaces), "0", "31"));
		return number << numOfPlaces;
	}

	/**
	 * Perform an unsigned bit-shift right operation on the given value.
	 */
	public static final int BitSHRN(int number, int numOfPlaces) 
	{
		// Same shift-count limit as BitSHLN; the shift is unsigned, so -1 >>> 28 gives 15.
		if(numOfPlaces > 31 || numOfPlaces < 0) throw new ExpressionException(new ErrMsg("error.func.invalid_argument_range", "BitSHRN", "2", String.valueOf(numOfPlaces), "0", "31"));
		return number >>> numOfPlaces;
	}

	/**
	 * Clear the field specified by <code>start</code> and 
	 * <code>len</code> in <code>number</code>.
	 */
	public static final int BitMaskClear(int number, int start, int len) 
	{
		// start + len may pass bit 31; bits shifted out of the mask are not cleared.
		if(start > 31 || start < 0) throw new ExpressionException(new ErrMsg("error.func.invalid_argument_range", "BitMaskClear", "2", String.valueOf(start), "0", "31"));
		if(len > 31 || len < 0) throw new ExpressionException(new ErrMsg("error.func.invalid_argument_range", "BitMaskClear", "3", String.valueOf(len), "0", "31"));
		// Example: start 4, len 3 gives mask 0x70, so 0xFF becomes 0x8F. A len of 0 leaves the
		// number unchanged.
		return (number & ~(((1 << len) - 1) << start));
	}
	
	/**
	 * Read the field specified by <code>start</code> and 
	 * <code>len</code> from <code>number</code>.
	 */
	public static final int BitMaskRead(int number, int start, int len) 
	{
		if(start > 31 || start < 0) throw new ExpressionException(new ErrMsg("error.func.invalid_argument_range", "BitMaskRead", "2", String.valueOf(start), "0", "31"));
		if(len > 31 || len < 0) throw new ExpressionException(new ErrMsg("error.func.invalid_argument_range", "BitMaskRead", "3", String.valueOf(len), "0", "31"));
		// Example: 0xF0 with start 4, len 4 gives 0xF.
		return ((number >> start) & ((1 << len) - 1));
	}
	
	/**
	 * Set the field specified by <code>start</code> and 
	 * <code>len</code> in <code>number</code> to the value 
	 * in <code>mask</code>.
	 */
	public static final int BitMaskSet(int number, int mask, int start, int len) 
	{
		if(start > 31 || start < 0) throw new ExpressionException(new ErrMsg("error.func.invalid_argument_range", "BitMaskSet", "3", String.valueOf(start), "0", "31"));
		if(len > 31 || len < 0) throw new ExpressionException(new ErrMsg("error.func.invalid_argument_range", "BitMaskSet", "4", String.valueOf(len), "0", "31"));
		int m = ((1 << len) - 1) << start;
		// Cuts the mask to len bits so it cannot spill outside the field. Example: number 0, mask
		// 0xFF, start 4, len 2 gives 0x30.
		mask &= (1 << len) - 1;
		return (number & ~m) | (mask << start);
	}
	
	/**
	 * Next highest integer (Java)
	 */	
	public static final double Ceiling(double number) 
	{
		return Math.ceil(number);
	}
	
	/**
	 * Cosine (Java)
	 */	
	public static final double Cos(double number) 
	{
		return Math.cos(number);
	}

	/**
	 * Return the specified <code>number - 1</code>.
	 * <p>
	 * <b>Code example:</b>
	 * <pre>
	 * &lt;cfoutput&gt;
	 *  &lt;cfloop index="a" from="-10" to="10" step="3" /&gt;
	 *   #a#: #DecrementValue(a)#&lt;br&gt;
	 *  &lt;/cfloop&gt;
	 * &lt;/cfoutput&gt;
	 * <i>Result:</i> 
	 * <pre>
	 * <b>Result:</b> 
	 * -10: -11
	 * -7: -8
	 * -4: -5
	 * -1: -2
	 * 2: 1
	 * 5: 4
	 * 8: 7 
	 * <pre>
	 */
	public static final int DecrementValue(int number) 
	{
		return number - 1;
	}
	
	/**
	 * Compute <code>e^number</code> (Java)
	 */
	public static final double Exp(double number) 
	{
		return Math.exp(number);
	}
	
	/**
	 * Takes the specified <code>base</code> to the specified exponent (<code>x^y</code>). (Java)
	 */
	public static final double Pow(double base, double exponent) 
	{
		return Math.pow(base, exponent);
	}

	/**
	 * Integer round towards zero
	 */
	public static final double Fix(double number) 
	{
		// Floor for positives and ceiling for negatives: 2.7 gives 2, -2.7 gives -2. An input of 0
		// or -0.0 returns 0.
		return (number != 0 ? number >= 0 ? Math.floor(number) : Math.ceil(number) : 0);
	}
		
	/**
	 * Converts the specified <code>number</code> to a string 
	 * representation using the specified <code>radix</code>.
	 */
	public static String FormatBaseN(int number, int radix)
	{
		if(radix < 2 || radix > 36) throw new ExpressionException(new ErrMsg("error.numeric.illegal_radix",String.valueOf(radix)));
		try
		{
			// The int is widened, and negatives keep a minus sign: -255 in radix 16 gives "-ff".
			return Long.toString(number, radix);
		}
		catch(NumberFormatException ex)
		{
			throw new ExpressionException(
					new ErrMsg("error.func.invalid_argument_type",
					"FormatBaseN", String.valueOf(number), "1", int.class));
		}
	}
	
	/**
	 * Return the specified <code>number + 1</code>.
	 * <p>
	 * <b>Code example:</b>
	 * <pre>
	 * &lt;cfoutput&gt;
	 *  &lt;cfloop index="a" from="-10" to="10" step="3" /&gt;
	 *   #a#: #IncrementValue(a)#&lt;br&gt;
	 *  &lt;/cfloop&gt;
	 * &lt;/cfoutput&gt;
	 * <i>Result:</i> 
	 * <pre>
	 * <b>Result:</b> 
	 * -10: -9
	 * -7: -6
	 * -4: -3
	 * -1: 0
	 * 2: 3
	 * 5: 6
	 * 8: 9 
	 * <pre>
	 */
	public static final int IncrementValue(int number) 
	{
		return number + 1;
	}
	
	
	/**
	 * Interprets the given <code>string</code> left justified
	 * in the given <code>radix</code>.  The first character of the 
	 * string is treated as most significant digit in the given 
	 * radix. 
	 * <p>
	 * If the given <code>string</code> starts with <code>0x</code>,
	 * the prefix is ignored.
	 * </p>
	 * <p>
	 * An exception is thrown when the given <code>string</code>
	 * is not parsable in the given <code>radix</code>.
	 * </p>
	 */
	public static final int InputBaseN(String string, int radix)
	{
		try
		{
			// Only a lowercase "0x" prefix is stripped.
			if(string.startsWith("0x")) 
			{
				string = string.substring(2, string.length());
			}
			// Parsed as long, then narrowed, so values past the int range wrap: "FFFFFFFF" in
			// radix 16 gives 4294967295, then -1. A radix outside 2 to 36 makes parseLong throw,
			// which ends up in the catch below.
			return (int)Long.parseLong(string, radix);
		}
		catch(NumberFormatException ne)
		{
			throw new ExpressionException(
					new ErrMsg("error.numeric.illegal_value_for_radix",
					string, String.valueOf(radix)));
		}
	}

	
	/**
	 * Largest integer not greater than the number (Java)
	 */
	public static final double Int(double num) 
	{
		return Math.floor(num);
	}
	
	/**
	 * Common logarithm, base 10 (Java based)
	 */
	public static final double Log10(double num) 
	{
		validatePositiveNumber(num);
		return Math.log10(num);
	}
	
	/**
	 * Natural logarithm, base e (Java)
	 */
	public static final double Log(double num) 
	{
		validatePositiveNumber(num);
		return Math.log(num);
	}

	/**
	 * Max value (Java)
	 */
	public static final double Max(double first, double second) 
	{
	    return Math.max(first, second);
	}
	
	/**
	 * Min value (Java)
	 */
	public static final double Min(double first, double second) 
	{
	    return Math.min(first, second);
	}
	
	/**
	 * The <i>pi</i> value (Java)
	 */
	public static final double Pi() 
	{
	    return Math.PI;
	}
	
	/**
	 * Random double value between 0 and 1.
	 */
	public static final double Rand() 
	{
		return Rand(STANDARD_CF_RANDOM_ALGORYTHM);
	}
	
	/**
	 * Random double value between 0 and 1. Note: algorithm argument is not standard.
	 */	
	public static final double Rand(String algorithm) 
	{
		Random rnd = getRandomGenerator(algorithm);
		// Result lies in [0, 1).
		return rnd.nextDouble();
	}
	
	/**
	 * Seeds a random number generator with the specified value. Returns double between <code>0</code> (inclusive) and <code>1</code> (exclusive).
	 */
	public static final double Randomize(int number) 
	{
		return Randomize(number,STANDARD_CF_RANDOM_ALGORYTHM);
	}

	/**
	 * Seeds a random number generator with the specified value. Returns double between <code>0</code> (inclusive) and <code>1</code> (exclusive).
	 * Note: algorithm argument is not standard.
	 */	
	public static final double Randomize(int number, String algorithm) 
	{
		Random rnd = getRandomGenerator(algorithm);
		// For the standard algorithm this resets the generator, so the same number always gives
		// the same double. A SecureRandom adds the seed to its own instead of replacing it.
		rnd.setSeed(number);
		return rnd.nextDouble();
	}
	
	/**
	 * Random integer <code>(E)</code> such that <code>fromNumber &lt;= E &lt;= toNumber</code>.
	 */	
	public static final int RandRange(int fromNumber, int toNumber) 
	{
		return RandRange(fromNumber, toNumber,STANDARD_CF_RANDOM_ALGORYTHM);
	}

	/**
	 * Random integer <code>(E)</code> such that <code>fromNumber &lt;= E &lt;= toNumber</code>.
	 * Note: algorithm argument is not standard.
	 */	
	public static final int RandRange(int fromNumber, int toNumber, String algorithm) 
	{
		Random rnd = getRandomGenerator(algorithm);
		double rndNumber = rnd.nextDouble();
		
		// Order of the bounds does not matter: RandRange(6, 1) covers the same range as
		// RandRange(1, 6).
		if(fromNumber > toNumber) {
			// normalize the bounds so that fromNumber <= toNumber
			int tmp = toNumber;
			toNumber = fromNumber;
			fromNumber = tmp;
		}
	    // Example: 1 to 6 gives floor(1 + r * 6), where r is in [0, 1), so the result is 1 through
	    // 6.
	    return (int)Math.floor(fromNumber + rndNumber * (toNumber - fromNumber + 1));
	}

	
	/**
	 * Round to nearest integer (Java)
	 */
	public static final double Round(double number) 
	{
		// Math.round rounds half up, returning a long: 2.5 gives 3, -2.5 gives -2.
		return Math.round(number);
	}
	
	/**
	 * Sign, returns <code>1</code> (if positive), <code>0</code> (if zero) and <code>-1</code> (if negative)
	 */
	public static final int Sgn(double number) 
	{
		// Both 0 and -0.0 give 0.
		return (number != 0 ? (number >= 0 ? 1 : -1) : 0);
	}

	/**
	 * Sine (Java)
	 */	
	public static final double Sin(double number) 
	{
		return Math.sin(number);
	}
	
	/**
	 * Square-root (Java)
	 */	
	public static final double Sqr(double number) 
	{
		// -0.0 passes this check.
		if(number >= 0) {
			return Math.sqrt(number);
		} else {
			throw new ExpressionException(new ErrMsg("error.func.invalid_argument_range", "Sqr", "1", String.valueOf(number), "0", ""));
		}
	}
	
	/**
	 * Tangent (Java)
	 */	
	public static final double Tan(double num) 
	{
		return Math.tan(num);
	}

}
