/*
 * A fluent wrapper around one StringBuilder. Each append returns this, so calls can be chained,
 * and each appendIf variant appends only when its condition is true. append(CharSequence) chooses
 * the StringBuilder overload that matches the value's runtime type, and toBase64 encodes the
 * collected text.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

public class TextBuilder {

	/**
	 * The buffer that all appends write to. When it is passed into the constructor, it is shared
	 * with the caller.
	 */
	private StringBuilder buffer;

	public TextBuilder() {
		buffer = new StringBuilder();
	}

	public TextBuilder(String initialContent) {
		buffer = new StringBuilder(initialContent);
	}

	/**
	 * Wraps the given builder without copying it, so appends here also change the caller's
	 * StringBuilder.
	 */
	public TextBuilder(StringBuilder source) {
		buffer = source;
	}

	/**
	 * Appends another TextBuilder's underlying buffer.
	 */
	private TextBuilder appendFluent(TextBuilder source) {
		buffer.append(source.getBuilder());
		return this;
	}

	private TextBuilder appendStringBuffer(StringBuffer source) {
		buffer.append(source);
		return this;
	}

	private TextBuilder appendStringBuilder(StringBuilder source) {
		buffer.append(source);
		return this;
	}

	private StringBuilder getBuilder() {
		return buffer;
	}

	public TextBuilder append(char c) {
		buffer.append(c);
		return this;
	}

	public TextBuilder append(double val) {
		buffer.append(val);
		return this;
	}

	public TextBuilder append(float val) {
		buffer.append(val);
		return this;
	}

	public TextBuilder append(int val) {
		buffer.append(val);
		return this;
	}

	public TextBuilder append(long val) {
		buffer.append(val);
		return this;
	}

	/**
	 * Maps null to the text "null" and then routes String, StringBuffer, StringBuilder and
	 * TextBuilder to dedicated appends. Any other CharSequence is copied over its full range.
	 */
	@SuppressWarnings("deprecation")
	public TextBuilder append(CharSequence val) {
		if(val == null) {
			val = "null";
		}
		if (val instanceof String) {
			return this.append((String) val);
		} else if (val instanceof StringBuffer) {
			return this.appendStringBuffer((StringBuffer) val);
		} else if (val instanceof StringBuilder) {
			return this.appendStringBuilder((StringBuilder) val);
		} else if (val instanceof TextBuilder) {
			return this.appendFluent((TextBuilder) val);
		} else {
			return this.appendRange(val, 0, val.length());
		}		
	}

	/**
	 * The range is start inclusive and end exclusive, as in StringBuilder.append(CharSequence,
	 * int, int).
	 */
	public TextBuilder appendRange(CharSequence s, int start, int end) {
		buffer.append(s, start, end);
		return this;
	}

	/**
	 * String.valueOf turns null into "null" and otherwise calls toString.
	 */
	public TextBuilder append(Object obj) {		
		return this.append(String.valueOf(obj));
	}		

	public TextBuilder append(String val) {
		buffer.append(val);
		return this;
	}

	public TextBuilder append(boolean val) {
		buffer.append(val);
		return this;
	}

	public TextBuilder appendIf(boolean condition, char c) {
		if (condition) {
			this.append(c);
		}
		return this;
	}

	public TextBuilder appendIf(boolean condition, double val) {
		if (condition) {
			this.append(val);
		}
		return this;
	}

	public TextBuilder appendIf(boolean condition, float val) {
		if (condition) {
			this.append(val);
		}
		return this;
	}

	public TextBuilder appendIf(boolean condition, int val) {
		if (condition) {
			this.append(val);
		}
		return this;
	}

	public TextBuilder appendIf(boolean condition, long val) {
		if (condition) {
			this.append(val);
		}
		return this;
	}

	public TextBuilder appendIf(boolean condition, CharSequence val) {
		if (condition) {
			this.append(val);
		}
		return this;
	}

	public TextBuilder appendRangeIf(boolean condition, CharSequence s, int start, int end) {
		if (condition) {
			this.appendRange(s, start, end);
		}
		return this;
	}

	public TextBuilder appendIf(boolean condition, Object obj) {		
		if (condition) {
			this.append(obj);
		}
		return this;			
	}

	public TextBuilder appendIf(boolean condition, String val) {
		if (condition) {
			this.append(val);
		}
		return this;
	}

	/**
	 * The separator is added only when the builder already holds text. For example, "a" on an
	 * empty builder gives "a", and then "b" with "," gives "a,b".
	 */
	public TextBuilder appendIfWithSeparator(boolean condition, String val, String separator) {
		if (condition) {
			if(this.length() > 0)
				this.append(separator);
			this.append(val);
		}
		return this;
	}


	public TextBuilder appendIf(boolean condition, boolean val) {
		if (condition) {
			this.append(val);
		}
		return this;
	}

	public TextBuilder appendIf(boolean condition, char[] s) {
		if (condition) {
			this.append(s);
		}
		return this;			
	}

	public TextBuilder appendRangeIf(boolean condition, char[] s, int start, int end) {		
		if (condition) {
			this.appendRange(s, start, end);
		}
		return this;
	}

	public TextBuilder append(char[] val) {
		buffer.append(val);
		return this;
	}

	/**
	 * StringBuilder takes an offset and a length here, so end is converted to a count: start 2 and
	 * end 5 append 3 characters.
	 */
	public TextBuilder appendRange(char[] s, int start, int end) {
		buffer.append(s, start, end - start);
		return this;		
	}

	public boolean isEmpty() {
		return length() == 0;
	}

	public int length() {
		return buffer.length();
	}

	/**
	 * Encodes a snapshot of the current text through Base64Codec.
	 */
	public String toBase64() {
		return Base64Codec.encode(this.toString());
	}

	@Override
	public String toString() {
		return buffer.toString();
	}



}
