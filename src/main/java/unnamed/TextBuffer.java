/*
 * Reusable text accumulator around one StringBuilder. The append methods return this for chaining,
 * and drain returns the text and then empties the buffer.
 */
package unnamed;

public class TextBuffer {
	public final StringBuilder builder = new StringBuilder();
	
	public String getText() {
		return this.builder.toString();
	}
	
	public TextBuffer clear() {
		this.builder.setLength(0);
		return this;
	}
	
	public TextBuffer appendText(CharSequence text) {
		this.builder.append(text);
		return this;
	}
	
	public TextBuffer chop() {
		// On an empty buffer this calls setLength(-1), which throws
		// StringIndexOutOfBoundsException.
		this.builder.setLength(this.builder.length() - 1);
		return this;
	}
	
	public int size() {
		return this.builder.length();
	}
	
	public TextBuffer append(char c) {
		this.builder.append(c);
		return this;
	}
	
	public String drain() {
		String text = getText();
		clear();
		return text;
	}
}
