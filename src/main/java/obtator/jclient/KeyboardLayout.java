/*
 * Base for fixed key grids. The class owns one shared instance of every letter, digit and
 * punctuation key and exposes each through a package-level static getter. Each subclass arranges
 * the keys in createKeys, which the constructor calls once to fill the grid. Letters are plain
 * VirtualKeys, while digits and punctuation are ShiftableKeys, so a layout can derive shifted
 * variants with withText without changing the shared originals. Two ready layouts, US_LAYOUT and
 * SHIFTED_LAYOUT, are built when the class loads.
 */
package obtator.jclient;

import java.awt.event.KeyEvent;

public abstract class KeyboardLayout {
    
    /**
     * Letter keys use the one-argument constructor, so their label text comes from
     * KeyEvent.getKeyText.
     */
    private static final VirtualKey KEY_Q = new VirtualKey(KeyEvent.VK_Q);

    private static final VirtualKey KEY_W = new VirtualKey(KeyEvent.VK_W);

    private static final VirtualKey KEY_E = new VirtualKey(KeyEvent.VK_E);

    private static final VirtualKey KEY_R = new VirtualKey(KeyEvent.VK_R);
    
    private static final VirtualKey KEY_T = new VirtualKey(KeyEvent.VK_T);
    
    private static final VirtualKey KEY_Y = new VirtualKey(KeyEvent.VK_Y);
    
    private static final VirtualKey KEY_U = new VirtualKey(KeyEvent.VK_U);
    
    private static final VirtualKey KEY_I = new VirtualKey(KeyEvent.VK_I);
    
    private static final VirtualKey KEY_O = new VirtualKey(KeyEvent.VK_O);
    
    private static final VirtualKey KEY_P = new VirtualKey(KeyEvent.VK_P);
    
    private static final VirtualKey KEY_A = new VirtualKey(KeyEvent.VK_A);
    
    private static final VirtualKey KEY_S = new VirtualKey(KeyEvent.VK_S);
    
    private static final VirtualKey KEY_D = new VirtualKey(KeyEvent.VK_D);
    
    private static final VirtualKey KEY_F = new VirtualKey(KeyEvent.VK_F);
    
    private static final VirtualKey KEY_G = new VirtualKey(KeyEvent.VK_G);
    
    private static final VirtualKey KEY_H = new VirtualKey(KeyEvent.VK_H);
    
    private static final VirtualKey KEY_J = new VirtualKey(KeyEvent.VK_J);
    
    private static final VirtualKey KEY_K = new VirtualKey(KeyEvent.VK_K);
    
    private static final VirtualKey KEY_L = new VirtualKey(KeyEvent.VK_L);
    
    private static final VirtualKey KEY_Z = new VirtualKey(KeyEvent.VK_Z);
    
    private static final VirtualKey KEY_X = new VirtualKey(KeyEvent.VK_X);
    
    private static final VirtualKey KEY_C = new VirtualKey(KeyEvent.VK_C);
    
    private static final VirtualKey KEY_V = new VirtualKey(KeyEvent.VK_V);
    
    private static final VirtualKey KEY_B = new VirtualKey(KeyEvent.VK_B);
    
    private static final VirtualKey KEY_N = new VirtualKey(KeyEvent.VK_N);
    
    private static final VirtualKey KEY_M = new VirtualKey(KeyEvent.VK_M);

    /**
     * Punctuation keys get explicit text and start unshifted, so sending one alone presses no
     * Shift.
     */
    private static final ShiftableKey COMMA = new ShiftableKey(KeyEvent.VK_COMMA, ",");
    
    private static final ShiftableKey PERIOD = new ShiftableKey(KeyEvent.VK_PERIOD, ".");
    
    /**
     * Digits take their text from KeyEvent.getKeyText and start unshifted.
     */
    private static final ShiftableKey DIGIT_1 = new ShiftableKey(KeyEvent.VK_1);
    
    private static final ShiftableKey DIGIT_2 = new ShiftableKey(KeyEvent.VK_2);
    
    private static final ShiftableKey DIGIT_3 = new ShiftableKey(KeyEvent.VK_3);
    
    private static final ShiftableKey DIGIT_4 = new ShiftableKey(KeyEvent.VK_4);
    
    private static final ShiftableKey DIGIT_5 = new ShiftableKey(KeyEvent.VK_5);
    
    private static final ShiftableKey DIGIT_6 = new ShiftableKey(KeyEvent.VK_6);
    
    private static final ShiftableKey DIGIT_7 = new ShiftableKey(KeyEvent.VK_7);
    
    private static final ShiftableKey DIGIT_8 = new ShiftableKey(KeyEvent.VK_8);
    
    private static final ShiftableKey DIGIT_9 = new ShiftableKey(KeyEvent.VK_9);
    
    private static final ShiftableKey DIGIT_0 = new ShiftableKey(KeyEvent.VK_0);
    
    private static final ShiftableKey MINUS = new ShiftableKey(KeyEvent.VK_MINUS, "-");
    
    private static final ShiftableKey EQUALS = new ShiftableKey(KeyEvent.VK_EQUALS, "=");
        
    private static final ShiftableKey OPEN_BRACKET = new ShiftableKey(KeyEvent.VK_OPEN_BRACKET, "[");
    
    private static final ShiftableKey CLOSE_BRACKET = new ShiftableKey(KeyEvent.VK_CLOSE_BRACKET, "]");
    
    private static final ShiftableKey SEMICOLON = new ShiftableKey(KeyEvent.VK_SEMICOLON, ";");
    
    private static final ShiftableKey QUOTE = new ShiftableKey(KeyEvent.VK_QUOTE, "'");
    
    private static final ShiftableKey BACKSLASH = new ShiftableKey(KeyEvent.VK_BACK_SLASH, "\\");
    
    private static final ShiftableKey SLASH = new ShiftableKey(KeyEvent.VK_SLASH, "/");
    
    private static final ShiftableKey BACK_QUOTE = new ShiftableKey(KeyEvent.VK_BACK_QUOTE, "`");
    
    /**
     * Must stay after every key constant. Static fields initialize in text order, and createKeys
     * reads the keys through the getters, so moving these lines above the keys would fill the
     * grids with nulls.
     */
    public static final KeyboardLayout US_LAYOUT = new UsKeyboardLayout();
    
    public static final KeyboardLayout SHIFTED_LAYOUT = new ShiftKeyboardLayout();
    
    
    /**
     * Filled once by the constructor. getLayout hands out this same array, so a caller that edits
     * it changes the layout for every user.
     */
    private VirtualKey[][] layout;

    /**
     * Calls the overridable createKeys before any subclass constructor body runs. The subclasses
     * shown declare no fields, so nothing unset is read.
     */
    public KeyboardLayout() {
        this.layout = createKeys();
    }
    
    public VirtualKey[][] getLayout() {
        return layout;
    }
    
    /**
     * Returns rows of keys. The layouts shown use ten keys per row and fill spare slots with
     * VirtualKey.NONE_KEY or SHIFT_KEY.
     */
    protected abstract VirtualKey[][] createKeys();

    /**
     * The key fields are private, so subclasses in this package reach them through these static
     * getters. Each call returns the same shared instance.
     */
    static ShiftableKey getDigit1() {
        return DIGIT_1;
    }

    static ShiftableKey getDigit2() {
        return DIGIT_2;
    }

    static ShiftableKey getDigit3() {
        return DIGIT_3;
    }

    static ShiftableKey getDigit4() {
        return DIGIT_4;
    }

    static ShiftableKey getDigit5() {
        return DIGIT_5;
    }

    static ShiftableKey getDigit6() {
        return DIGIT_6;
    }

    static ShiftableKey getDigit7() {
        return DIGIT_7;
    }

    static ShiftableKey getDigit8() {
        return DIGIT_8;
    }

    static ShiftableKey getDigit9() {
        return DIGIT_9;
    }

    static ShiftableKey getDigit0() {
        return DIGIT_0;
    }


    /**
     * Letter getters return plain VirtualKeys, which have no withText, so layouts can only place
     * them unshifted.
     */
    static VirtualKey getKeyQ() {
        return KEY_Q;
    }

    static VirtualKey getKeyW() {
        return KEY_W;
    }

    static VirtualKey getKeyE() {
        return KEY_E;
    }

    static VirtualKey getKeyR() {
        return KEY_R;
    }

    static VirtualKey getKeyT() {
        return KEY_T;
    }

    static VirtualKey getKeyY() {
        return KEY_Y;
    }

    static VirtualKey getKeyU() {
        return KEY_U;
    }

    static VirtualKey getKeyI() {
        return KEY_I;
    }

    static VirtualKey getKeyO() {
        return KEY_O;
    }

    static VirtualKey getKeyP() {
        return KEY_P;
    }

    static VirtualKey getKeyA() {
        return KEY_A;
    }

    static VirtualKey getKeyS() {
        return KEY_S;
    }

    static VirtualKey getKeyD() {
        return KEY_D;
    }

    static VirtualKey getKeyF() {
        return KEY_F;
    }

    static VirtualKey getKeyG() {
        return KEY_G;
    }

    static VirtualKey getKeyH() {
        return KEY_H;
    }

    static VirtualKey getKeyJ() {
        return KEY_J;
    }

    static VirtualKey getKeyK() {
        return KEY_K;
    }

    static VirtualKey getKeyL() {
        return KEY_L;
    }

    static VirtualKey getKeyZ() {
        return KEY_Z;
    }

    static VirtualKey getKeyX() {
        return KEY_X;
    }

    static VirtualKey getKeyC() {
        return KEY_C;
    }

    static VirtualKey getKeyV() {
        return KEY_V;
    }

    static VirtualKey getKeyB() {
        return KEY_B;
    }

    static VirtualKey getKeyN() {
        return KEY_N;
    }

    static VirtualKey getKeyM() {
        return KEY_M;
    }

    /**
     * Punctuation getters return ShiftableKeys. Calling withText on the result yields a new key
     * and leaves the shared constant intact, which is why both layouts can reuse the same key.
     */
    static ShiftableKey getComma() {
        return COMMA;
    }

    static ShiftableKey getPeriod() {
        return PERIOD;
    }

    static ShiftableKey getOpenBracket() {
        return OPEN_BRACKET;
    }

    static ShiftableKey getCloseBracket() {
        return CLOSE_BRACKET;
    }

    static ShiftableKey getQuote() {
        return QUOTE;
    }

    static ShiftableKey getBackslash() {
        return BACKSLASH;
    }

    static ShiftableKey getSlash() {
        return SLASH;
    }

    static ShiftableKey getEquals() {
        return EQUALS;
    }

    static ShiftableKey getMinus() {
        return MINUS;
    }

    static ShiftableKey getSemicolon() {
        return SEMICOLON;
    }

    static ShiftableKey getBackQuote() {
        return BACK_QUOTE;
    }
    
}
