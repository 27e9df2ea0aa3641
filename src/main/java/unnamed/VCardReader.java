package unnamed;

import com.github.mangstadt.vinnie.SyntaxStyle;
import com.github.mangstadt.vinnie.codec.DecoderException;
import com.github.mangstadt.vinnie.io.Warning;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;
import com.github.mangstadt.vinnie.VObjectProperty;
import com.github.mangstadt.vinnie.codec.QuotedPrintableCodec;
import com.github.mangstadt.vinnie.io.SyntaxRules;

/**
 * Reads vCard-formatted input.
 */
public class VCardReader implements Closeable {
	/**
	 * Reads content lines one at a time and reports components, properties, versions and warnings
	 * to a ParseListener.
	 */
	public final Reader reader;
	public final ComponentStack components;
	public final String lineSeparator = System.getProperty("line.separator");
	public final SyntaxRules versionRegistry;
	public final TextBuffer valueBuffer = new TextBuffer();
	public Charset charset;
	public boolean caretEncoding = true;
	/**
	 * -1 means nothing is pushed back. Otherwise it holds the first char of the next line, read
	 * while ending the previous one.
	 */
	public int pushedBackChar = -1;
	/**
	 * A CRLF pair counts as one line, since its '\n' is skipped before the newline check.
	 */
	public int lineNumber = 1;
	public boolean eof = false;
	public final ParseContext3 context;
	
	public VCardReader(Reader reader, SyntaxRules versionRegistry) {
		this.reader = reader;
		this.versionRegistry = versionRegistry;
		components = new ComponentStack(versionRegistry.getDefaultSyntaxStyle());
		// The context gets the stack's own names list, so its parent components follow pushes and
		// pops as parsing goes.
		context = new ParseContext3(ComponentStack.getNames(components));
		
		if (reader instanceof InputStreamReader) {
			InputStreamReader isr = (InputStreamReader) reader;
			// Used only to decode quoted-printable values whose property names no usable charset.
			charset = Charset.forName(isr.getEncoding());
		} else {
			charset = Charset.defaultCharset();
		}
	}
	
	/**
	 * Starts parsing the vCard. This method will call all methods in the supplied {@link ParseListener}, passing in all
	 * relevant data.
	 * @param listener the listener
	 * @throws IOException if there's a problem reading from the input stream
	 */
	public void parse(ParseListener listener) throws IOException {
		// Reset so parse can run again after a listener stopped it.
		context.stop = false;
		
		while (true) {
			if (eof || context.stop) {
				break;
			}
			
			// Records where this content line starts, before reading moves lineNumber on.
			context.lineNumber = lineNumber;
			valueBuffer.clear();
			context.unfoldedLine.clear();
			
			VObjectProperty property = readContentLine(listener);
			
			// Nothing was kept for this line, so the input is exhausted.
			if (context.unfoldedLine.size() == 0) {
				//reached the end of the input stream
				break;
			}
			
			// readContentLine returns null when no colon was seen. The line is skipped with a
			// warning and parsing goes on.
			if (property == null) {
				//skip malformed content line
				listener.onWarning(Warning.MALFORMED_LINE, null, null, context);
				continue;
			}
			
			// BEGIN and END names are upper-cased, so END:vcard closes BEGIN:VCARD.
			if ("BEGIN".equalsIgnoreCase(property.getName().trim())) {
				//the content line is a BEGIN marker
				String component = property.getValue().trim().toUpperCase();
				
				if (component.length() == 0) {
					//there is an empty BEGIN marker: BEGIN:
					listener.onWarning(Warning.EMPTY_BEGIN, null, null, context);
					continue;
				}
				
				listener.onComponentBegin(component, context);
				components.push(component);
				continue;
			}
			
			if ("END".equalsIgnoreCase(property.getName().trim())) {
				//the content line is a END marker
				String component = property.getValue().trim().toUpperCase();
				
				if (component.length() == 0) {
					//there is an empty END marker: END:
					listener.onWarning(Warning.EMPTY_END, null, null, context);
					continue;
				}
				
				// Uses the nearest open component of that name and closes everything above it,
				// innermost first. For example, with stack [VCARD, A, B], END:VCARD gives pops=3
				// and ends B, A, VCARD.
				int pops = components.depthOf(component);
				if (pops == 0) {
					listener.onWarning(Warning.UNMATCHED_END, null, null, context);
					continue;
				}
				
				while (pops > 0) {
					String popped = components.pop();
					listener.onComponentEnd(popped, context);
					pops--;
				}
				
				continue;
			}
			
			// A recognised version changes the syntax style of the current component and is not
			// reported as a property. An unknown one warns and still reaches onProperty.
			if ("VERSION".equalsIgnoreCase(property.getName())) {
				String componentName = components.peekName();
				if (versionRegistry.hasSyntaxRules(componentName)) {
					//the version has been specified in the VERSION property value
					SyntaxStyle newSyntaxStyle = versionRegistry.getSyntaxStyle(componentName, property.getValue());
					if (newSyntaxStyle != null) {
						listener.onVersion(property.getValue(), context);
						components.replaceTopStyle(newSyntaxStyle);
						continue;
					}
					
					listener.onWarning(Warning.UNKNOWN_VERSION, property, null, context);
				}
			}
			
			listener.onProperty(property, context);
		}
	}
	
	/**
	 * Reads the next content line, unfolding folded lines.
	 * 
	 * @param listener
	 * @return the content line or null if no colon was found
	 * @throws IOException
	 */
	public final VObjectProperty readContentLine(ParseListener listener) throws IOException {
		VObjectProperty property = new VObjectProperty();
		// The style is fixed for the whole line. A VERSION change applies from the next line on.
		SyntaxStyle syntaxStyle = components.peekStyle();
		boolean afterColon = false, inQuotes = false;
		String paramName = null;
		
		//used to keep track of how to deal with folded lines
		char lastChar = 0, lastCharEscaped = 0;
		boolean foldedline = false, possibleNewFold = false;
		
		while (true) {
			int nextCInt = readChar();
			if (nextCInt < 0) {
				eof = true;
				break;
			}
			char c = (char) nextCInt;
			
			if (lastChar == '\r' && c == '\n') {
				//second char of a CRLF sequence
				lastChar = c;
				continue;
			}
			
			if (isNewline(c)) {
				//the char is a newline character
				possibleNewFold = afterColon && lastChar == '=' && property.getParameters().isQuotedPrintable();
				if (possibleNewFold) {
					//handle quoted-printable line folding
					valueBuffer.chop();
					context.unfoldedLine.chop();
				}
				
				lineNumber++;
				lastChar = c;
				continue;
			}
			
			// After a newline, a space or tab means the line continues. Any other char is kept for
			// the next call and ends this line.
			if (isNewline(lastChar)) {
				if (isWhitespace(c)) {
					//folded line, skip the folding whitespace
					foldedline = true;
					lastChar = c;
					continue;
				}
				
				if (!possibleNewFold) {
					//this line is not a continuation of the previous line, so keep the char for the next line
					pushedBackChar = c;
					break;
				}
			}
			
			if (foldedline) {
				// In OLD syntax all leading whitespace after a fold is dropped; in NEW syntax only
				// the first char is. For example, "\n  x" yields " x" in NEW and "x" in OLD.
				if (isWhitespace(c) && syntaxStyle == SyntaxStyle.OLD) {
					//in OLD syntax, further whitespace after a fold is skipped as well
					lastChar = c;
					continue;
				}
				
				foldedline = false;
			}
			
			// Holds the line as read with folds removed, escapes and separators included.
			context.unfoldedLine.append(c);
			
			if (afterColon) {
				//the rest of the line is the value
				
				valueBuffer.append(c);
			} else {
				// Escapes are recognised only inside parameter values, before the colon.
				if (lastCharEscaped != 0) {
					//the current char is the second char of a two char sequence (escaped)
					
					//look for the second char
					switch (lastCharEscaped) {
					// OLD syntax: "\;" gives ";" and "\\" gives "\". Any other pair is kept as
					// both chars.
					case '\\':
						switch (c) {
						case ';':
							//escaped semi-colon
							valueBuffer.append(c);
							break;
						case '\\':
							//escaped backslash
							valueBuffer.append(c);
							break;
						default:
							//do not unescape
							valueBuffer.append(lastCharEscaped).append(c);
							break;
						}
						break;
					
					// NEW syntax caret encoding: ^' gives a double quote, ^^ gives ^, and ^n gives
					// the platform line separator. Other pairs are kept as both chars.
					case '^':
						switch (c) {
						case '\'':
							//caret decoded double quote
							valueBuffer.append('"');
							break;
						case '^':
							//caret decoded caret
							valueBuffer.append(c);
							break;
						case 'n':
							//caret decoded newline
							valueBuffer.appendText(lineSeparator);
							break;
						default:
							//do not unescape
							valueBuffer.append(lastCharEscaped).append(c);
							break;
						}
						break;
					
					default:
						//not escaped
						valueBuffer.append(lastCharEscaped).append(c);
						break;
					}
					
					lastCharEscaped = 0;
					lastChar = c;
					continue;
				}
				
				boolean escapeChar = false;
				if (paramName != null) {
					switch (syntaxStyle) {
					case OLD:
						//backslashes are escape characters in OLD syntax
						escapeChar = (c == '\\');
						break;
					
					case NEW:
						//carets are escape characters in NEW syntax when caret encoding is enabled
						escapeChar = (c == '^' && caretEncoding);
						break;
					}
				}
				
				if (escapeChar) {
					//found a valid escape character
					lastChar = c;
					lastCharEscaped = c;
					continue;
				}
				
				// Only the first dot before the name ends a group. For example, "a.b.TEL" gives
				// group "a" and name "b.TEL".
				if (c == '.' && property.getGroup() == null && property.getName() == null) {
					//group name
					property.setGroup(valueBuffer.drain());
				} else if ((c == ';' || c == ':') && !inQuotes) {
					// The first ';' or ':' ends the name, and later ones end a parameter value. A
					// value with no '=' before it, as in TEL;WORK:, is stored with a null name.
					if (property.getName() == null) {
						//property name
						property.setName(valueBuffer.drain());
					} else {
						//parameter value
						String paramValue = valueBuffer.drain();
						if (syntaxStyle == SyntaxStyle.OLD) {
							paramValue = LegacyParams.decodeValue(paramValue);
						}
						
						property.getParameters().put(paramName, paramValue);
						paramName = null;
					}
					
					if (c == ':') {
						//the rest of the line is the property value
						afterColon = true;
					}
				} else if (property.getName() != null) {
					// Each comma-separated value is stored under the same name. TYPE=work,home
					// stores "work" here and "home" at the next ';' or ':'.
					if (c == ',' && paramName != null && !inQuotes && syntaxStyle != SyntaxStyle.OLD) {
						//multi-valued parameter (e.g. TYPE=work,home)
						String paramValue = valueBuffer.drain();
						property.getParameters().put(paramName, paramValue);
					} else if (c == '=' && paramName == null) {
						//parameter name
						paramName = valueBuffer.drain().toUpperCase();
						if (syntaxStyle == SyntaxStyle.OLD) {
							paramName = LegacyParams.decodeName(paramName);
						}
					} else if (c == '"' && paramName != null && syntaxStyle != SyntaxStyle.OLD) {
						//the value is quoted
						inQuotes = !inQuotes;
					} else {
						valueBuffer.append(c);
					}
				} else {
					//everything else gets added to the property name
					valueBuffer.append(c);
				}
			}
			
			lastChar = c;
			lastCharEscaped = 0;
		}
		
		// The whole line has been consumed either way. Without a colon there is no value, and
		// parse skips the line.
		if (!afterColon) {
			//we never found a colon
			return null;
		}
		
		property.setValue(valueBuffer.drain());
		// Decoding runs only after the whole value is read, so soft breaks are already joined.
		if (property.getParameters().isQuotedPrintable()) {
			decodeQuotedPrintable(property, listener);
		}
		
		return property;
	}
	
	/**
	 * Decodes a property value that uses quoted-printable encoding.
	 * @param property the property
	 * @param listener generates warnings if problems occur
	 */
	public final void decodeQuotedPrintable(VObjectProperty property, ParseListener listener) {
		// The property's own charset wins. A missing or unusable one falls back to the reader's
		// charset.
		Charset charset = resolveCharset(property, listener);
		if (charset == null) {
			/*
			 * If no charset or an unrecognized one is given, fall back to the reader's charset.
			 */
			charset = this.charset;
		}
		
		String value = property.getValue();
		QuotedPrintableCodec codec = new QuotedPrintableCodec(charset.name());
		String newValue;
		try {
			newValue = codec.decode(value);
		} catch (DecoderException e) {
			listener.onWarning(Warning.QUOTED_PRINTABLE_ERROR, property, e, context);
			// On a decode failure the value is left undecoded and only a warning is raised.
			return;
		}
		property.setValue(newValue);
	}
	
	/**
	 * Resolves the charset to use for a quoted-printable encoded property value.
	 * @param property the property
	 * @param listener used to generate warnings
	 * @return the charset or null if none was found
	 */
	public final Charset resolveCharset(VObjectProperty property, ParseListener listener) {
		// Unknown or malformed charset names become a warning and a null result.
		try {
			return property.getParameters().getCharset();
		} catch (IllegalCharsetNameException e) {
			listener.onWarning(Warning.UNKNOWN_CHARSET, property, e, context);
		} catch (UnsupportedCharsetException e) {
			listener.onWarning(Warning.UNKNOWN_CHARSET, property, e, context);
		}
		return null;
	}
	
	/**
	 * Reads the next char in the stream.
	 * @return the next character, or -1 if there are no more characters to
	 * read
	 * @throws IOException
	 */
	public final int readChar() throws IOException {
		// A char pushed back at the end of the previous line is returned before the stream is read
		// again.
		if (pushedBackChar >= 0) {
			int read = pushedBackChar;
			pushedBackChar = -1;
			return read;
		}
		return reader.read();
	}
	
	/**
	 * Gets the charset used to decode quoted-printable values. This is the encoding of the reader if it is an
	 * {@link InputStreamReader}, otherwise the default charset.
	 * @return the charset
	 * @see VCardReader#setCharset(Charset)
	 */
	public Charset getCharset() {
		return charset;
	}
	
	/**
	 * Closes the reader.
	 */
	@Override
	public void close() throws IOException {
		reader.close();
	}
	
	/**
	 * Checks to see if caret encoding is applied to parameter values in NEW syntax.
	 * @return true if it is, false if not (defaults to true)
	 */
	public boolean getCaretEncoding() {
		return caretEncoding;
	}
	
	/**
	 * Sets whether or not caret encoding is applied to parameter values in NEW syntax.
	 * @param caretEncoding true to apply it, false not to (defaults to true)
	 */
	public void setCaretEncoding(boolean caretEncoding) {
		this.caretEncoding = caretEncoding;
	}
	
	/**
	 * Sets the character set to use when decoding quoted-printable property values. This method can be used to
	 * override the charset that was sniffed from the stream.
	 * @param charset the character set to use
	 * @see VCardReader#getCharset()
	 */
	public void setCharset(Charset charset) {
		this.charset = charset;
	}
	
	public static boolean isNewline(char c) {
		return c == '\n' || c == '\r';
	}
	
	public static boolean isWhitespace(char c) {
		return c == ' ' || c == '\t';
	}
	
	/**
	 * Keeps track of the most recently-parsed components of the vCard and their corresponding syntax styles. The syntax
	 * style of the component may change mid-parsing if a VERSION property is encountered.
	 */
	public static class ComponentStack {
		/**
		 * styles always holds one more entry than names. The bottom entry is the style for content
		 * outside any component.
		 */
		public final List<String> names = new ArrayList<>();
		public final List<SyntaxStyle> styles = new ArrayList<>();
		
		public ComponentStack(SyntaxStyle defaultSyntaxStyle) {
			styles.add(defaultSyntaxStyle);
		}
		
		/**
		 * Pushes a component onto the top of the stack.
		 * @param name the name of the component
		 */
		public void push(String name) {
			names.add(name);
			// A new component starts with its parent's style.
			styles.add(peekStyle());
		}
		
		/**
		 * Gets the syntax style of the the top component in the stack.
		 * @return the syntax style
		 */
		public SyntaxStyle peekStyle() {
			return styles.isEmpty() ? null : styles.get(styles.size() - 1);
		}
		
		/**
		 * Pops the top component off the stack.
		 * @return the component
		 */
		public String pop() {
			styles.remove(styles.size() - 1);
			return names.remove(names.size() - 1);
		}
		
		/**
		 * Replaces the style of the top component in the stack. This is called when a VERSION property is encountered.
		 * @param style the new syntax style
		 */
		public void replaceTopStyle(SyntaxStyle style) {
			// At top level this replaces the default style entry.
			styles.set(styles.size() - 1, style);
		}
		
		/**
		 * Gets the name of the top component in the stack.
		 * @return the name of the component or null if there are no components in the stack
		 */
		public String peekName() {
			return names.isEmpty() ? null : names.get(names.size() - 1);
		}
		
		/**
		 * Finds the position of a component in the stack relative to the top.
		 * @param componentName the name of the component to find
		 * @return the number of items from the top of the stack down to the specified component (examples: 1 means the
		 * specified component is at the top of the stack, 2 means it's just under the top, etc) or 0 if the
		 * specified component is not in the stack
		 */
		public int depthOf(String componentName) {
			int index = names.lastIndexOf(componentName);
			// Searches from the top. For example, names [VCARD, AGENT, VCARD] and "VCARD" give
			// lastIndexOf 2, so 3-2=1.
			return (index < 0) ? 0 : names.size() - index;
		}
		
		public static List getNames(ComponentStack s) {
			return s.names;
		}
	}
}
