package com.cyvevex.message.model;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.message.client.obfuscated.EncoderRegistry;
import com.cyvevex.message.constants.SecureMessagingSDKConstants;
import com.cyvevex.message.constants.SecureMessagingSDKErrorCodes;
import com.cyvevex.message.exception.SecureMessagingSDKException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

/**
 * The multi-formatted-text model.
 */

public class MultiFormattedText implements KeyValue.KeyValueText {
	/**
	 * The default alignment (space) is left out, so toString writes no alignment code for it.
	 */
	private static final List<Character> VALID_ALIGNMENTS = Arrays.asList(
			SecureMessagingSDKConstants.FORMATTED_TEXT_ALIGNMENT_LEFT,
			SecureMessagingSDKConstants.FORMATTED_TEXT_ALIGNMENT_CENTER,
			SecureMessagingSDKConstants.FORMATTED_TEXT_ALIGNMENT_RIGHT);
	private final List<FormattedText> formattedTexts = new ArrayList<FormattedText>();

	private MultiFormattedText() {
	}

	/**
	 * Constructor
	 * 
	 * @param formattedTextList
	 * @param textAlignment
	 * @param fontTableIndex
	 * @throws SecureMessagingSDKException
	 */
	public MultiFormattedText(List<FormattedText> formattedTextList, char textAlignment, int fontTableIndex) throws SecureMessagingSDKException {
		if (formattedTextList == null || formattedTextList.isEmpty()) {
			throw new SecureMessagingSDKException(SecureMessagingSDKErrorCodes.FORMATTED_TEXTS_NULL_OR_EMPTY);
		}

		for (FormattedText formattedText : formattedTextList) {
			// Each segment must have non-empty clear text; the list is copied, and every copy gets
			// the shared alignment and font table index.
			if (UtilitiesSDK.isNullOrEmpty(formattedText.getClearText())) {
				throw new SecureMessagingSDKException(SecureMessagingSDKErrorCodes.FORMATTED_TEXT_CLEAR_TEXT_NULL_OR_EMPTY);
			}
			this.formattedTexts.add(new FormattedText(formattedText.getClearText(),
					formattedText.isBold(),
					formattedText.isItalic(),
					formattedText.isInverse(),
					formattedText.getColor(),
					textAlignment,
					fontTableIndex));
		}
	}

	public MultiFormattedText(List<FormattedText> formattedTextList, char textAlignment) throws SecureMessagingSDKException {
		this(formattedTextList, textAlignment, EncoderRegistry.getFirstId());
	}

	@Override
	public String getClearText() {
		StringBuilder clearTextBuilder = new StringBuilder();
		for (FormattedText formattedText : this.formattedTexts) {
			clearTextBuilder.append(formattedText.getClearText());
		}
		return clearTextBuilder.toString();
	}

	@Override
	public String getEncodedText() {
		StringBuilder clearTextBuilder = new StringBuilder();
		for (FormattedText formattedText : this.formattedTexts) {
			clearTextBuilder.append(formattedText.getEncodedText());
		}
		return clearTextBuilder.toString();
	}

    /**
     * Get the List of FormattedTexts
     *
     * @return Formatted Text List
     */
    public List<FormattedText> getFormattedTextList() {
        return formattedTexts;
    }

	public char getTextAlignment() {
		// Safe on index 0 because the public constructors reject empty lists; all segments share
		// one alignment.
		return this.formattedTexts.get(0).getTextAlignment();
	}

	/**
	 * Gets the font table index.
	 *
	 * @return the font table index.
	 */
	public int getFontTableIndex() {
		return this.formattedTexts.get(0).getFontTableIndex();
	}

	@Override
	public String toString() {
		StringBuilder multiFormattedTextStringBuilder = new StringBuilder();
		char textAlignment = getTextAlignment();
		// The alignment is written once in front of all segments rather than per segment.
		if (VALID_ALIGNMENTS.contains(textAlignment)) {
			multiFormattedTextStringBuilder.append("%%");
			multiFormattedTextStringBuilder.append(textAlignment);
		}
		for (FormattedText formattedText : formattedTexts) {
			multiFormattedTextStringBuilder.append(formattedText.toSegmentString());
		}
		return multiFormattedTextStringBuilder.toString();
	}

	/**
	 * Parses the text to build the multi-formatted-text.
	 *
	 * @param message        the message to parse
	 * @param fontTableIndex the font table index used to encode the text.
	 * @return the formatted text
	 * @throws SecureMessagingSDKException when the message is incorrect
	 */
	public static MultiFormattedText parseText(String message, int fontTableIndex) throws SecureMessagingSDKException {
		return MultiFormattedTextParser.parse(message, fontTableIndex);
	}

	/**
	 * Checks if formatted text is composed of multiple formatted text
	 *
	 * @param formattedText formatted text to be tested
	 * @return true if formatted text is composed of multiple formatted text, false otherwise.
	 */
	public static boolean isMultiFormattedText(String formattedText) {
		// True when more than one run of consecutive "%%" codes occurs, i.e. the text has more
		// than one segment.
		Matcher alignmentMatcher = MultiFormattedTextParser.matcher(formattedText);
		int count = 0;
		while (alignmentMatcher.find()) {
			count++;
		}
		return count > 1;
	}
}
