/*
 * Holds the decoded result of a transaction request body, which
 * SecureMessagingSDKClient.parseBodyTransactionRequest fills through the setters and callers read
 * back through plain getters. The parser sets every tag-derived field. The text fields depend on
 * messageType: type 2 sets freeText or multiFormattedFreeText, type 0 sets title and
 * keyValueArray, and type 1 sets title and challenge, while the others stay null.
 */
package com.cyvevex.message.client;

import com.cyvevex.message.model.FormattedText;
import com.cyvevex.message.model.KeyValue;
import com.cyvevex.message.model.MultiFormattedText;

public class TransactionData {
	/**
	 * The top two bits of the first tag byte, 0 to 3.
	 */
	private int appSecurityVersion;
	/**
	 * Bits 3 to 5 of the first tag byte, 0 to 7.
	 */
	private int version;
	/**
	 * The parser assigns 0 for key/value pairs, 1 for a challenge and 2 for free text.
	 */
	private int messageType;
	/**
	 * Stored as the three low tag bits plus one, so 1 to 8.
	 */
	private int cryptoIndex;
	/**
	 * The high nibble of the second tag byte, 0 to 15.
	 */
	private int templateNumber;
	/**
	 * The low two bits of the second tag byte, 0 to 3.
	 */
	private int encodingType;
	private boolean showMAC;
	private boolean showWarning;
	private boolean askApproval;
	private boolean askPIN;
	private boolean showData;
	/**
	 * Holds the encoder id returned by EncoderRegistry for the two tag bits, not the raw bits
	 * themselves.
	 */
	private int fontTableIndex;
	/**
	 * The base-40 decoded text with trailing whitespace removed, before it is split on '&'.
	 */
	private String messageEncoded;
	private FormattedText freeText;       	      // FormattedText of freeText Message
	private MultiFormattedText multiFormattedFreeText;  //MultiFormattedText of freeText Message if it is a MultiFormattedText
	private FormattedText title;		   		           // FormattedText of Message Title
	private FormattedText challenge;		   		       // FormattedText of Message Challenge
	private KeyValue[] keyValueArray;        		       //  array of FormattedText keys and values
	private boolean containsHiddenField;                  // are there any hidden field ? 
	private byte[] hiddenField;					   		  // content of hidden field
	
	public String getMessageEncoded() {
		return this.messageEncoded;
	}

	public void setMessageEncoded(String messageEncoded) {
		this.messageEncoded = messageEncoded;
	}
	
	public void setAppSecurityVersion(int appSecurityVersion) {
		this.appSecurityVersion = appSecurityVersion;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public void setCryptoIndex(int cryptoIndex) {
		this.cryptoIndex = cryptoIndex;
	}

	public void setTemplateNumber(int templateNumber) {
		this.templateNumber = templateNumber;
	}

	public void setEncodingType(int encodingType) {
		this.encodingType = encodingType;
	}

	public void setShowMAC(boolean showMAC) {
		this.showMAC = showMAC;
	}

	public void setShowWarning(boolean showWarning) {
		this.showWarning = showWarning;
	}

	public void setAskApproval(boolean askApproval) {
		this.askApproval = askApproval;
	}

	public void setAskPIN(boolean askPIN) {
		this.askPIN = askPIN;
	}

	public void setShowData(boolean showData) {
		this.showData = showData;
	}

	public void setFontTableIndex(int fontTableIndex) {
		this.fontTableIndex = fontTableIndex;
	}

	public void setFreeText(FormattedText freeText) {
		this.freeText = freeText;
	}

	public void setMultiFormattedFreeText(MultiFormattedText multiFormattedFreeText) {
		this.multiFormattedFreeText = multiFormattedFreeText;
	}

	public void setTitle(FormattedText title) {
		this.title = title;
	}

	public void setChallenge(FormattedText challenge) {
		this.challenge = challenge;
	}

	public void setKeyValueArray(KeyValue[] keyValueArray) {
		this.keyValueArray = keyValueArray;
	}

	public void setContainsHiddenField(boolean containsHiddenField) {
		this.containsHiddenField = containsHiddenField;
	}

	public void setHiddenField(byte[] hiddenField) {
		this.hiddenField = hiddenField;
	}

	public int getCryptoIndex() {
		return this.cryptoIndex;
	}

	public boolean isShowMAC() {
		return this.showMAC;
	}

	public boolean isShowWarning() {
		return this.showWarning;
	}

	public boolean isAskApproval() {
		return this.askApproval;
	}

	public boolean isAskPIN() {
		return this.askPIN;
	}

	public boolean isShowData() {
		return this.showData;
	}

	public int getTemplateNumber() {
		return this.templateNumber;
	}

	public int getFontTableIndex() {
		return this.fontTableIndex;
	}

	public int getAppSecurityVersion() {
		return this.appSecurityVersion;
	}

	public int getVersion() {
		return this.version;
	}

	public int getMessageType() {
		return this.messageType;
	}

	public int getEncodingType() {
		return this.encodingType;
	}

	public FormattedText getFreeText() {
		return this.freeText;
	}

	public MultiFormattedText getMultiFormattedFreeText() {
		return this.multiFormattedFreeText;
	}

	public FormattedText getTitle() {
		return this.title;
	}

	public FormattedText getChallenge() {
		return this.challenge;
	}

	/**
	 * Returns the stored array itself, so a caller's changes show up here; slots can be null for
	 * fields that split into no parts.
	 */
	public KeyValue[] getKeyValueArray() {
		return this.keyValueArray;
	}

	public boolean containsHiddenField() {
		return this.containsHiddenField;
	}

	/**
	 * Stays null when the hidden-field flag is clear, since the parser sets it only in that
	 * branch.
	 */
	public byte[] getHiddenField() {
		return this.hiddenField;
	}
}
