/*
 * Splits a coded message body into segments and builds a MultiFormattedText from them. Each run of
 * adjacent %% codes starts a segment that ends where the next run begins. FormattedText.parseText
 * reads each segment, and the first segment's alignment is then applied to all of them.
 */
package com.cyvevex.message.model;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.message.constants.SecureMessagingSDKErrorCodes;
import com.cyvevex.message.exception.SecureMessagingSDKException;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MultiFormattedTextParser {
	/**
	 * One match covers a whole run of adjacent codes, so "%%C%%N" counts as a single segment
	 * start.
	 */
	private static final Pattern FORMATTED_TEXT_PATTERN = Pattern.compile("(%%[N|R|G|B|K|L|C|D|S|I|A])+");

	static MultiFormattedText parse(String textMessage, int fontTableIndex) throws SecureMessagingSDKException {

		if (UtilitiesSDK.isNullOrEmpty(textMessage)) {
			throw new SecureMessagingSDKException(SecureMessagingSDKErrorCodes.MESSAGE_BODY_INVALID);
		}

		Matcher matcher = FORMATTED_TEXT_PATTERN.matcher(textMessage);
		List<Integer> positions = new LinkedList<Integer>();

		while (matcher.find()) {
			positions.add(matcher.start());
		}

		List<FormattedText> formattedTexts = splitSegments(textMessage, fontTableIndex, positions);
		// If no code is found, the list is empty and the message body is rejected.
		if (formattedTexts.isEmpty()) {
			throw new SecureMessagingSDKException(SecureMessagingSDKErrorCodes.MESSAGE_BODY_INVALID);
		}
		FormattedText firstSegment = formattedTexts.get(0);

		// The constructor re-encodes each segment's clear text with this alignment and font table,
		// and rejects any segment with no text.
		return new MultiFormattedText(formattedTexts, firstSegment.getTextAlignment(), fontTableIndex);
	}

	/**
	 * Exposes the same pattern so callers can count code runs; more than one run marks a
	 * multi-formatted text.
	 */
	static Matcher matcher(String textMessage) {
		return FORMATTED_TEXT_PATTERN.matcher(textMessage);
	}

	private static List<FormattedText> splitSegments(
			String textMessage,
			int fontTableIndex,
			List<Integer> positions) throws SecureMessagingSDKException {
		int max = positions.size();
		List<FormattedText> segments = new LinkedList<FormattedText>();

		int start, end;
		for (int i = 0; i < max; i++) {
			start = positions.get(i);
			// The last segment runs to the end of the message. For "%%C%%NAB%%N%%SCD" the starts
			// are 0 and 8, giving "%%C%%NAB" and "%%N%%SCD".
			end = i == (max - 1) ? textMessage.length() : positions.get(i + 1);
			FormattedText parsed = FormattedText.parseText(textMessage.substring(start, end), fontTableIndex);
			segments.add(parsed);
		}
		return segments;
	}
}
