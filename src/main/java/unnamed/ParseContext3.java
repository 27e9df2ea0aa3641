package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * Stores the contextual information when a vCard is parsed.
 */
public class ParseContext3 {
	
	public final List<String> parentComponents;
	public final TextBuffer unfoldedLine = new TextBuffer();
	/**
	 * 1-based line number where the current content line starts.
	 */
	public int lineNumber = 1;
	public boolean stop = false;
	
	public ParseContext3(List<String> parentComponents) {
		// An unmodifiable view, not a copy. Changes the owner makes to the list show through here.
		this.parentComponents = Collections.unmodifiableList(parentComponents);
	}
	
	/**
	 * Gets the line number of the contentline that caused the warning.
	 * @return the line number (1-based)
	 */
	public int getLineNumber() {
		return lineNumber;
	}
	
	/**
	 * Gets the list of parent vCard components that are the ancestors of the current component.
	 * @return the parent components (e.g. {@code [VCALENDAR, VEVENT, VALARM]})
	 */
	public List<String> getParentComponents() {
		return parentComponents;
	}
	
	/**
	 * Gets the unfolded line.
	 * @return the unfolded line
	 */
	public String getUnfoldedLine() {
		// The current line with folds removed, before unescaping.
		return unfoldedLine.getText();
	}
	
	/**
	 * Halts the parsing of the vCard entirely.
	 */
	public void stop() {
		// Takes effect before the next content line is read. Callbacks for the current line still
		// complete.
		stop = true;
	}
	
	@Override
	public String toString() {
		return "Context [parentComponents=" + parentComponents + ", unfoldedLine=" + unfoldedLine.getText() + ", lineNumber=" + lineNumber + ", stop=" + stop + "]";
	}
}
