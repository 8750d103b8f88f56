/*
 * Symbol layout of three rows of ten keys, with the last slot left as NONE_KEY.
 */
package obtator.jclient;

final class ShiftKeyboardLayout extends KeyboardLayout {

    @Override
    protected VirtualKey[][] createKeys() {
        // Keys built with withText have shifted set, so sending one also presses Shift. For
        // example, getDigit1().withText("!") sends Shift plus 1, while a bare getter such as
        // getOpenBracket() sends the key alone.
        return new VirtualKey[][] {
            { getDigit1().withText("!"), getDigit2().withText("@"), getDigit3().withText("#"), getDigit4().withText("$"), getDigit5().withText("%"), getDigit6().withText("^"), getDigit7().withText("&"), getDigit8().withText("*"), getDigit9().withText("("), getDigit0().withText(")") },
            { getOpenBracket().withText("{"), getCloseBracket().withText("}"), getOpenBracket(), getCloseBracket(), getQuote(), getBackslash(), getBackslash().withText("|"), getComma().withText("<"), getPeriod().withText(">"), getSlash().withText("?") },
            { getEquals().withText("+"), getMinus(), getEquals(), getMinus().withText("_"), getSemicolon().withText(":"), getSemicolon(), getQuote().withText("\""), getSlash(), getBackQuote().withText("~"), VirtualKey.NONE_KEY }
        };
        
    }
    
}
