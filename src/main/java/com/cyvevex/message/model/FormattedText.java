package com.cyvevex.message.model;

import com.cyvevex.message.client.obfuscated.EncoderRegistry;
import com.cyvevex.message.constants.SecureMessagingSDKConstants;
import com.cyvevex.message.constants.SecureMessagingSDKErrorCodes;
import com.cyvevex.message.exception.SecureMessagingSDKException;

/**
 * The formatted text model.
 */
public class FormattedText implements KeyValue.KeyValueText {

	/** The clear text. */
	private String clearText;

	/** The encoded text. */
	private String encodedText;

	/** If the formatted text is in bold. */
	private boolean bold;

	/** If the formatted text is in italic. */
	private boolean italic;

	/** If the formatted text is inverse. */
	private boolean inverse;

	/** The color. */
	private char color;

	/** The text alignment. */
	private char textAlignment;

	/** The font table index. */
	private int fontTableIndex;

	/**
	 * Constructor of the Formatted Text.
	 * 
	 * @param clearText
	 *            the clear text
	 * @param bold
	 *            the text is in bold
	 * @param italic
	 *            the text is in italic
	 * @param inverse
	 *            the text is in inverse
	 * @param color
	 *            the color
	 * @param textAlignment
	 *            the text alignment
	 * @param fontTableIndex
	 *            the font table index
	 * @throws SecureMessagingSDKException
	 */
	public FormattedText(String clearText, boolean bold, boolean italic, boolean inverse, char color,
			char textAlignment, int fontTableIndex) throws SecureMessagingSDKException {
		this.bold = bold;
		this.italic = italic;
		this.inverse = inverse;
		// Color and alignment are validated before encoding, so an invalid char throws before any
		// encoder is looked up.
		setColor(color);
		setTextAlignment(textAlignment);
		this.clearText = clearText;
		// The encoder chosen by fontTableIndex turns the clear text into the transmitted form;
		// fontTableIndex is stored only after encoding succeeds.
		this.encodedText = EncoderRegistry.getEncoder(fontTableIndex).encode(clearText);
		this.fontTableIndex = fontTableIndex;
	}

	public FormattedText(String clearText, boolean bold, boolean italic, boolean inverse, char color,
			char textAlignment) throws SecureMessagingSDKException {
		// Without an explicit index, the first id known to EncoderRegistry is used.
		this(clearText, bold, italic, inverse, color, textAlignment, EncoderRegistry.getFirstId());
	}

	public FormattedText(String clearText, char color) throws SecureMessagingSDKException {
		this(clearText, false, false, false, color, SecureMessagingSDKConstants.FORMATTED_TEXT_ALIGNMENT_DEFAULT);
	}

	public FormattedText(String clearText, int fontTableIndex) throws SecureMessagingSDKException {
		// The alignment-default constant is passed as the color; both are a space, which setColor
		// accepts as the default color.
		this(clearText, false, false, false, SecureMessagingSDKConstants.FORMATTED_TEXT_ALIGNMENT_DEFAULT,
				SecureMessagingSDKConstants.FORMATTED_TEXT_ALIGNMENT_DEFAULT,
				fontTableIndex);
	}

	public FormattedText(String clearText) throws SecureMessagingSDKException {
		this(clearText, SecureMessagingSDKConstants.FORMATTED_TEXT_ALIGNMENT_DEFAULT);
	}

	public FormattedText() throws SecureMessagingSDKException {
		// An empty clear text with the default color and alignment; parseText starts from this and
		// fills in the fields.
		this("", SecureMessagingSDKConstants.FORMATTED_TEXT_ALIGNMENT_DEFAULT);
	}

	/**
	 * Sets the color. If the color is incorrect an exception is thrown.
	 * 
	 * @param color
	 *            the new color
	 * @throws SecureMessagingSDKException
	 *             throw exception if the color is invalid
	 */
	private void setColor(char color) throws SecureMessagingSDKException {
		if (color != SecureMessagingSDKConstants.FORMATTED_TEXT_COLOR_DEFAULT
				&& color != SecureMessagingSDKConstants.FORMATTED_TEXT_COLOR_BLACK
				&& color != SecureMessagingSDKConstants.FORMATTED_TEXT_COLOR_BLUE
				&& color != SecureMessagingSDKConstants.FORMATTED_TEXT_COLOR_GREEN
				&& color != SecureMessagingSDKConstants.FORMATTED_TEXT_COLOR_RED) {
			throw new SecureMessagingSDKException(SecureMessagingSDKErrorCodes.FORMATTED_TEXT_COLOR_INVALID);
		}
		this.color = color;
	}

	/**
	 * Sets the text alignment. If the text alignment is incorrect an exception is thrown.
	 * 
	 * @param textAlignment
	 *            the new text alignment
	 * @throws SecureMessagingSDKException
	 *             throw exception if the text alignment is invalid
	 */
	private void setTextAlignment(char textAlignment) throws SecureMessagingSDKException {
		if (textAlignment != SecureMessagingSDKConstants.FORMATTED_TEXT_ALIGNMENT_DEFAULT
				&& textAlignment != SecureMessagingSDKConstants.FORMATTED_TEXT_ALIGNMENT_LEFT
				&& textAlignment != SecureMessagingSDKConstants.FORMATTED_TEXT_ALIGNMENT_CENTER
				&& textAlignment != SecureMessagingSDKConstants.FORMATTED_TEXT_ALIGNMENT_RIGHT) {
			throw new SecureMessagingSDKException(SecureMessagingSDKErrorCodes.FORMATTED_TEXT_ALIGNMENT_INVALID);
		}
		this.textAlignment = textAlignment;
	}

	/**
	 * Parses the text to build the formatted text.
	 * 
	 * @param message
	 *            the message to parse
	 * @param fontTableIndex
	 *            the font table index used to encode the text.
	 * @return the formatted text
	 * @throws SecureMessagingSDKException
	 *             throw exception if the message is incorrect
	 */
	public static FormattedText parseText(String message, int fontTableIndex) throws SecureMessagingSDKException {
		// Null is treated as an empty body, giving a plain formatted text with empty encoded text.
		if (message == null) {
			message = "";
		}
		// check if the message contains only authorized characters
		boolean authorized = true;
		if (message != null) {
			for (int i = 0; i < message.length(); i++) {
				// Only digits, upper-case letters, space, '=', '&' and '%' are allowed; lower case
				// fails here before any code is parsed.
				if ("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ =&%".indexOf(message.charAt(i)) == -1) {
					authorized = false;
					break;
				}
			}
		}
		if (!authorized) {
			throw new SecureMessagingSDKException(SecureMessagingSDKErrorCodes.MESSAGE_BODY_INVALID);
		}
		int index;
		FormattedText formattedText = new FormattedText();
		// Each loop consumes one three-character code at the front, so "%%S%%RHELLO" sets bold,
		// then red, leaving "HELLO". A "%%" anywhere past position 0, or a trailing "%%" with
		// nothing after it, is rejected.
		while ((index = message.indexOf("%%")) != -1) {
			if (index == 0 && message.length() >= 3) {
				char formattingCode = message.charAt(2);
				switch (formattingCode) {
				// 'N' means no extra attribute; it is the marker toSegmentString writes for
				// non-bold segments.
				case 'N':
					break;
				case 'D':
				case 'L':
				case 'C':
					try {
						// Setter failures are reported as MESSAGE_BODY_INVALID so all parse errors
						// share one code.
						formattedText.setTextAlignment(formattingCode);
					} catch (SecureMessagingSDKException e) {
						throw new SecureMessagingSDKException(SecureMessagingSDKErrorCodes.MESSAGE_BODY_INVALID);
					}
					break;
				case 'R':
				case 'B':
				case 'G':
				case 'K':
					try {
						formattedText.setColor(formattingCode);
					} catch (SecureMessagingSDKException e) {
						throw new SecureMessagingSDKException(SecureMessagingSDKErrorCodes.MESSAGE_BODY_INVALID);
					}
					break;
				case 'S':
					formattedText.bold = true;
					break;
				case 'I':
					formattedText.italic = true;
					break;
				case 'A':
					formattedText.inverse = true;
					break;
				default:
					throw new SecureMessagingSDKException(SecureMessagingSDKErrorCodes.MESSAGE_BODY_INVALID);
				}
				// The remaining text after the codes becomes the encoded text, with no further
				// '%%' allowed.
				message = message.substring(3);
			} else {
				throw new SecureMessagingSDKException(SecureMessagingSDKErrorCodes.MESSAGE_BODY_INVALID);
			}
		}
		formattedText.encodedText = message;
		formattedText.fontTableIndex = fontTableIndex;
		// Clear text is derived by decoding the encoded form, the reverse of the constructor path.
		formattedText.clearText = EncoderRegistry.getEncoder(fontTableIndex).decode(message);
		return formattedText;
	}

	/**
	 * To string.
	 * 
	 * @return the formatted text string
	 */
	@Override
	public String toString() {
		StringBuffer formatSequenceBuffer = new StringBuffer();
		// Style and color codes come first, then alignment, then the text, e.g. bold red centered
		// "HI" gives "%%S%%R%%CHI". parseText accepts codes in any order.
		appendFormatting(formatSequenceBuffer);
		if (this.textAlignment == SecureMessagingSDKConstants.FORMATTED_TEXT_ALIGNMENT_CENTER
				|| this.textAlignment == SecureMessagingSDKConstants.FORMATTED_TEXT_ALIGNMENT_RIGHT
				|| this.textAlignment == SecureMessagingSDKConstants.FORMATTED_TEXT_ALIGNMENT_LEFT) {
			// Default alignment and default color write no code, so a plain text serializes to
			// just its encoded text.
			formatSequenceBuffer.append("%%");
			formatSequenceBuffer.append(textAlignment);
		}
		formatSequenceBuffer.append(this.encodedText);
		return formatSequenceBuffer.toString();
	}

	/**
	 * Appends formatting data to <code>formatSequenceBuffer</code>.
	 *
	 * @param formatSequenceBuffer buffer to append formatting data to.
	 */
	private void appendFormatting(StringBuffer formatSequenceBuffer) {
		if (this.bold) {
			formatSequenceBuffer.append("%%S");
		}
		if (this.italic) {
			formatSequenceBuffer.append("%%I");
		}
		if (this.inverse) {
			formatSequenceBuffer.append("%%A");
		}
		if (this.color == SecureMessagingSDKConstants.FORMATTED_TEXT_COLOR_BLACK
				|| this.color == SecureMessagingSDKConstants.FORMATTED_TEXT_COLOR_BLUE
				|| this.color == SecureMessagingSDKConstants.FORMATTED_TEXT_COLOR_GREEN
				|| this.color == SecureMessagingSDKConstants.FORMATTED_TEXT_COLOR_RED) {
			formatSequenceBuffer.append("%%");
			formatSequenceBuffer.append(this.color);
		}
	}

	/**
     * Converts this instance to a segment string for a multi-formatted text.
     * The produced string does not contain any text alignment and starts with "%%N"
     * when the text is not in bold.
     *
     * @return the formatted segment string
     */
    final String toSegmentString() {
        StringBuffer formatSequenceBuffer = new StringBuffer();
        // "%%N" is written only when not bold, so every segment begins with a "%%" code the parser
        // can use to split segments.
        if (!bold) {
            formatSequenceBuffer.append("%%N");
        }
        appendFormatting(formatSequenceBuffer);
        formatSequenceBuffer.append(this.encodedText);
        return formatSequenceBuffer.toString();
    }

	/** Gets the clear text.
	 *
	 * @return the clear text
	 */
	@Override
	public String getClearText() {
		return this.clearText;
	}

	/** Gets the encoded text.
	 *
	 * @return the encoded text
	 */
	@Override
	public String getEncodedText() {
		return this.encodedText;
	}

	/** Checks if the text is in bold.
	 * @return true, if is bold
	 */
	public boolean isBold() {
		return this.bold;
	}

	/** Checks if the text is in italic.
	 * @return true, if is italic
	 */
	public boolean isItalic() {
		return this.italic;
	}

	/** Checks if the text is inverse.
	 * @return true, if is inverse
	 */
	public boolean isInverse() {
		return this.inverse;
	}

	/** Gets the color.
	 * @return the color
	 */
	public char getColor() {
		return this.color;
	}

	/** Gets the text alignment.
	 * @return the text alignment
	 */
	public char getTextAlignment() {
		return this.textAlignment;
	}

	/** Gets the font table index.
	 * @return the font table index.
	 */
    public int getFontTableIndex() {
        return fontTableIndex;
    }
}
