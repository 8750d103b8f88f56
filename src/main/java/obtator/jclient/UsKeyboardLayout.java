/*
 * Letter layout of four rows of ten: digits, then the three letter rows, with comma and period at
 * the end of the last one. SHIFT_KEY ends row three and NONE_KEY ends row four. Every key here is
 * unshifted.
 */
package obtator.jclient;

final class UsKeyboardLayout extends KeyboardLayout {

    @Override
    protected VirtualKey[][] createKeys() {
        return new VirtualKey[][] { 
            { getDigit1(), getDigit2(), getDigit3(), getDigit4(), getDigit5(), getDigit6(), getDigit7(), getDigit8(), getDigit9(), getDigit0() },
            { getKeyQ(), getKeyW(), getKeyE(), getKeyR(), getKeyT(), getKeyY(), getKeyU(), getKeyI(), getKeyO(), getKeyP() },
            { getKeyA(), getKeyS(), getKeyD(), getKeyF(), getKeyG(), getKeyH(), getKeyJ(), getKeyK(), getKeyL(), VirtualKey.SHIFT_KEY },
            { getKeyZ(), getKeyX(), getKeyC(), getKeyV(), getKeyB(), getKeyN(), getKeyM(), getComma(), getPeriod(), VirtualKey.NONE_KEY }
        };
    }
    
}
