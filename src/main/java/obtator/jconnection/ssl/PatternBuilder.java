package obtator.jconnection.ssl;

/**
 * Builds a regular expression, quoting the literal characters.
 */
class PatternBuilder {
	
	private static final String QUOTE_START = "\\Q";
	private static final String QUOTE_END = "\\E";
	
    /**
     * The pattern collected so far.
     */
    private StringBuilder buffer = new StringBuilder();

    /**
     * Indicates whether a quoted section is open.
     */
    private boolean quoting = false;
	
    /**
     * Appends a string literally, ensuring it is not quoted.
     */
    public void appendLiteral(final String str) {
        if (quoting) {
            buffer.append(QUOTE_END);
            quoting = false;
        }
        buffer.append(str);
    }
    
    /**
     * Appends a character to quote.
     */
    public void appendQuotedChar(final char ch) {
        if (!quoting) {
        	buffer.append(QUOTE_START);
            quoting = true;
        }
        buffer.append(ch);
    }    
    
	@Override
	public String toString() {
		String result = buffer.toString();
		if (quoting) result += QUOTE_END;
		return result;
	}	
}
