package unnamed;

/**
 * Base64 text form of CoinAddress bytes: the standard alphabet, with padding,
 * handed on to java.util.Base64.
 */
public final class Base64
{
	/**
	 * @param bytes the bytes to encode.
	 * @return the Base64 string.
	 */
	public static String encodeToString(byte[] bytes)
	{
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * @param text a Base64 string.
	 * @return the decoded bytes.
	 * @throws IllegalArgumentException if the text is not valid Base64.
	 */
	public static byte[] decode(String text)
	{
		return java.util.Base64.getDecoder().decode(text);
	}
}
