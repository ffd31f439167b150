package com.cyvevex.digipass.util;

import java.util.Calendar;

/**
 * This class contains some utilities methods used to convert formats,
 * calculate specific values or get some parameters of the DP's Context.
 * <br>This a exhaustive list of all the methods of the class:
 *<ul>
 * <li><code>public static String BytesToDigits(byte[] byab_IN)</code>:
 * <br>Convert a byte array to a String containing a decimal value (formated ASCII2).
 * <br>The returned String contains 2 digits for each byte of the byte array byab_IN.</li>
 *
 * <li><code>public static byte[] HexStringToBytes(String InputString)</code>:
 * <br>Convert a string containing Hexadecimal values to a byte array.
 * <br>The String must contains ANSI wide character. The returned byte array
 * will contains half the size of the String.
 *
 * <li><code>public static String BytesToHexString(byte[] byab_IN)</code>:
 * <br>Convert a byte array to a string containings an Hexadecimal value.</li>
 *
 * <li><code>public static String myFormatDate(Calendar Cal, String format)</code>:
 * <br>Format a date to any format you needs.
 * <br>The format is done thanks to the SimpleDateFormat.
 * <br>This an example of the use.<blockquote><pre>
 * Calendar Cal = Calendar.getInstance();
 * System.out.println( myFormatDate( Cal, "yyyy-MM-dd HH:mm:ss" ) );</pre></blockquote></i></li>
 *
 * <li><code>public static Calendar calculatedServerGMTDateTime(long lTimeShift)</code>:
 * <br>Return the calculated Server GMT Date and Time</li>
 *
 * <li><code>public static String getFormattedGMTDateTime()</code>:
 * <br>Return the GMT Date Time in a specific format</li>
 *
 * <li><code>public static String getGMTDateTime()</code>:
 * <br>Return the System's GMT Date Time in a specific format</li>
 *
 * <li><code>public static byte[] BytesToAscii(byte[] bytab_VC, int iFormat)</code>:
 * <br>Convert a Hexadecimal byte array to an other byte array in ASCII<i>x</i>
 * <br>The parameter iFormat set the output format you requested.<br>The return byte array will have a length 
 * of <code>bytab_VC.length*iFormat</code></li>
 *
 * <li><code>public static int isSVCorrect(String szSV)</code>:
 * <br>Check the checksum of the Serial Value.</li>
 *
 * <li><code>public static String strReplaceAll( String source, String before, String after )</code>:
 * <br>Replace the given string occurrences in a <b>String</b>
 *
 * <li><code>public static String[] strSplit(String source, String tag)</code>:
 * <br>Split a <b>String</b> at the given tag
 *
 * <li><code>public static long getCSTimeShiftFromServerTime(String szTimeFromServer)</code>:
 * <br>Return the time difference between Server and DigiTouch4
 * <br>The method take the server Time as a String</li>
 *
 * <li><code>public static long getCSTimeShiftFromServerTime(long lTimeFromServer)</code>:
 * <br>Return the time difference between Server and DigiTouch4
 * <br>The method take the server Time as a time value string</li>
 * 
 * <li><code>public static boolean isTimeBased(byte[] bConfiguration)</code>:
 * <br>Return True is the SecureBanking engine in the Digipass is Time based.
 * 
 * <li><code>public static String bytesToHexaString(byte[] input)</code>:
 * <br>Convert a byte array to a string containings an Hexadecimal value.</li>
 *
 * </ul>
 */
public class VDS_UtilsPublic {
    
    /**
     * <br> Convert a byte array to a String containing a decimal value (formated ASCII2)
     *
     * <br> The returned String contains 2 digits for each byte of the byte array byab_IN
     *
     * @param byab_IN an Hexadecimal byte array
     * @return a String representation of the entered Hex value
     */
    public static String BytesToDigits(byte[] byab_IN)
    {
        return VDS_Utils.BytesToDigits(byab_IN);
    }

    /**
     * <br> Convert a string containing Hexadecimal values to a byte array
     *
     * <br> The String must contains ANSI wide character. The returned byte array
     * will contains half the size of the String
     *
     * @param InputString a String that contains a hex value as a printable string
     * @return a byte array containing the entered Hex value
     */
    public static byte[] HexStringToBytes(String InputString)
    {
        return VDS_Utils.HexStringToBytes(InputString);
    }

    /**
     * <br> Convert a byte array to a {@link String}
     *
     * @param byab_IN a byte array that contains an Hexadecimal value.
     * @return a String representation of the entered byte array
     */
    public static String BytesToHexString(byte[] byab_IN)
    {
        return VDS_Utils.BytesToHexString(byab_IN);
    }

    /**
     * <b>To reformat a Calendar Date</b>
     * <br><br> Format a Calendar variable into a String.
     * <br>The format is done thanks to the SimpleDateFormat.
     * <br>This an example of the use.<blockquote><pre>
     * Calendar Cal = Calendar.getInstance();
     * System.out.println( myFormatDate( Cal, "yyyy-MM-dd HH:mm:ss" ) );</pre></blockquote></i>
     *
     * @param Cal a Date as a Calendar variable
     * @param format the format wanted
     * @return the formatted String
     */
    public static String myFormatDate(Calendar Cal, String format)
    {
        return VDS_Utils.myFormatDate(Cal, format);
    }

    /**
     * <b>To calculate the Server Date according to the network time</b>
     * <br><br> Return the calculated Server GMT Date and Time
     *
     * @param lTimeShift the shift of the time as long value
     * @return the GMT Calendar updated with the time shift.
     */
    public static Calendar calculatedServerGMTDateTime(long lTimeShift)
    {
        return VDS_Utils.calculatedServerGMTDateTime(lTimeShift);
    }

    /**
     * <b>To obtain the "Now" date and time in format YYYYMMDDhhmmss</b>
     * <br><br>Return the GMT Date Time in a specific format
     * <br> This method will return the format YYYYMMDDhhmmss
     *
     * @return a "Now GMT Date" as a string with the format YYYYMMDDhhmmss
     */
    public static String getFormattedGMTDateTime()
    {
        return VDS_Utils.getFormattedGMTDateTime();
    }

    /**
     * Return the System's GMT Date Time in a specific format.
     * @return a "Now GMT Date" as a string
     */
    public static String getGMTDateTime()
    {
        return VDS_Utils.getGMTDateTime();
    }

    /**
     * <br> Transforms a byte array that contains hexadecimal values into an ASCIIx string
     *
     * <br> The parameter iFormat set the output format you requested.
     * <br>The return byte array will have a length of <code>bytab_VC.length*iFormat</code>
     *
     * @param bytab_VC a byte array that contains an Hexadecimal value.
     * @param iFormat an integer that sets the ASCIIx format required.
     * @return a byte array containing the generated ASCII value
     */
    public static byte[] BytesToAscii(byte[] bytab_VC, int iFormat)
    {
        return VDS_Utils.BytesToAscii(bytab_VC, iFormat);
    }

    /**
     * <b>To test the validity of a Serial Value</b>
     * <br><br> Check the checksum of the Serial Value.
     *
     * @param data the Serial Value to check
     * @return the result of the check
     */
    public  static int isSVCorrect(String data)
    {
        return VDS_Utils.isSVCorrect(data);
    }

    /**
     * <b>To replace / change characters within a String</b> Replace the given string occurrences in a <b>String</b>.
     * <br><br> This is a replacement function. It will process the string and change each String used as a parameter
     * by the new given String
     *
     * @param source the String that needs modification
     * @param before the String to be changed
     * @param after the String to change with
     * @return The modified String
     */
    public static String strReplaceAll(String source, String before, String after)
    {
        return VDS_Utils.strReplaceAll(source, before, after);
    }

    /**
     * <b>To build an array from a String splitted with a tag</b>
     * <br>
     * <br>Split a <b>String</b> at the given tag. The result will be an array of strings.
     * @param source  The string to split
     * @param tag The tag at which the string should be split
     * @return The array of String elements
     */
    public static String[] strSplit(String source, String tag)
    {
        return VDS_Utils.strSplit(source, tag);
    }

    /**
     * <b>To calculate the Server Date according to the network time</b>
     * <br> <br> See {@link #getCSTimeShiftFromServerTime(long)}
     *
     * @param szTimeFromServer the shift of the time as String value <b>YYYYMMDDhhmmss</b>
     * @return the difference from DP Time & the Server as a long value in seconds
     */
    public static long getCSTimeShiftFromServerTime(String szTimeFromServer)
    {
        return VDS_Utils.getCSTimeShiftFromServerTime(szTimeFromServer);
    }

    /**
     * <b>To calculate the Server Date according to the network time</b>
     * <br><br> Return the time difference between Server and DigiTouch4
     * <br>The method takes the server Time as a long value, and returns the difference of
     * time with the DigiTouch4
     *
     * @param lTimeFromServer Time from the Server in YYYYMMDDhhmmss format
     * @return the difference from DP Time & the Server as a long value in seconds
     */
    public static long getCSTimeShiftFromServerTime(long lTimeFromServer)
    {
       return VDS_Utils.getCSTimeShiftFromServerTime(lTimeFromServer);
    }

    /**
     * <b>To check if the Secure Banking Engine version of a Digipass is Time based</b>
     * <br><br>This method takes a Configuration as a byte array.
     * 
     * @param bConfiguration configuration bytes of the Digipass
     * @return a boolean value
     */
     public static boolean isTimeBased(byte[] bConfiguration){
    	 return VDS_Utils.isTimeBased(bConfiguration);
     }
    
	/**
	 * Converts a byte array to hexadecimal string representation
	 * @param input an array of bytes to convert
	 * @return a string representing the hexadecimal form of the content of the array of bytes (read by bytes)
	 * */
	public static String bytesToHexaString (final byte[] input) {
		return VDS_Utils.bytesToHexaString(input);
	}     
}
