/*
 * Speaks a short text for a hardware key code through the given TTSUtil: digits and letters as
 * themselves, symbols as their character, and a few control keys as a word. Only the key code is
 * checked, so modifiers such as Shift are ignored. A down and an up event for the same key both
 * speak if a caller passes both. Codes not listed fall through the switch and speak nothing.
 */
package com.valsato.help.common.utils;

import android.view.KeyEvent;

public class KeyListenerTTS {
    /**
     * keyEvent must be non-null because getKeyCode is called on it at once. The event is not
     * consumed or changed, so the caller still decides how the key itself is handled.
     */
    public static void speak(KeyEvent keyEvent, TTSUtil ttsUtil) {
        switch (keyEvent.getKeyCode()) {
            // Top-row digit keys speak the digit string; with Shift held, KEYCODE_2 still speaks
            // "2", not "@".
            case KeyEvent.KEYCODE_0:  //键入0
                ttsUtil.speak("0");
                break;

            case KeyEvent.KEYCODE_1:  //键入1
                ttsUtil.speak("1");
                break;

            case KeyEvent.KEYCODE_2:  //键入2
                ttsUtil.speak("2");
                break;

            case KeyEvent.KEYCODE_3:  //键入3
                ttsUtil.speak("3");
                break;

            case KeyEvent.KEYCODE_4:  //键入4
                ttsUtil.speak("4");
                break;

            case KeyEvent.KEYCODE_5:  //键入5
                ttsUtil.speak("5");
                break;

            case KeyEvent.KEYCODE_6:  //键入6
                ttsUtil.speak("6");
                break;

            case KeyEvent.KEYCODE_7:  //键入7
                ttsUtil.speak("7");
                break;

            case KeyEvent.KEYCODE_8:  //键入8
                ttsUtil.speak("8");
                break;

            case KeyEvent.KEYCODE_9:  //键入9
                ttsUtil.speak("9");
                break;

            // Star and pound pass the bare symbol, so what is heard depends on how the TTS engine
            // reads "*" and "#".
            case KeyEvent.KEYCODE_STAR:  //星号键
                ttsUtil.speak("*");
                break;

            case KeyEvent.KEYCODE_POUND:  //井号键
                ttsUtil.speak("#");
                break;

            // Letters always speak the uppercase form, whether or not Shift or Caps Lock is
            // active, because the switch sees only the key code.
            case KeyEvent.KEYCODE_A:  //键入A
                ttsUtil.speak("A");
                break;

            case KeyEvent.KEYCODE_B:  //键入B
                ttsUtil.speak("B");
                break;

            case KeyEvent.KEYCODE_C:  //键入C
                ttsUtil.speak("C");
                break;

            case KeyEvent.KEYCODE_D:  //键入D
                ttsUtil.speak("D");
                break;

            case KeyEvent.KEYCODE_E:  //键入E
                ttsUtil.speak("E");
                break;

            case KeyEvent.KEYCODE_F:  //键入F
                ttsUtil.speak("F");
                break;

            case KeyEvent.KEYCODE_G:  //键入G
                ttsUtil.speak("G");
                break;

            case KeyEvent.KEYCODE_H:  //键入H
                ttsUtil.speak("H");
                break;

            case KeyEvent.KEYCODE_I:  //键入I
                ttsUtil.speak("I");
                break;

            case KeyEvent.KEYCODE_J:  //键入J
                ttsUtil.speak("J");
                break;

            case KeyEvent.KEYCODE_K:  //键入K
                ttsUtil.speak("K");
                break;

            case KeyEvent.KEYCODE_L:  //键入L
                ttsUtil.speak("L");
                break;

            case KeyEvent.KEYCODE_M:  //键入M
                ttsUtil.speak("M");
                break;

            case KeyEvent.KEYCODE_N:  //键入N
                ttsUtil.speak("N");
                break;

            case KeyEvent.KEYCODE_O:  //键入O
                ttsUtil.speak("O");
                break;

            case KeyEvent.KEYCODE_P:  //键入P
                ttsUtil.speak("P");
                break;

            case KeyEvent.KEYCODE_Q:  //键入Q
                ttsUtil.speak("Q");
                break;

            case KeyEvent.KEYCODE_R:  //键入R
                ttsUtil.speak("R");
                break;

            case KeyEvent.KEYCODE_S:  //键入S
                ttsUtil.speak("S");
                break;

            case KeyEvent.KEYCODE_T:  //键入T
                ttsUtil.speak("T");
                break;

            case KeyEvent.KEYCODE_U:  //键入U
                ttsUtil.speak("U");
                break;

            case KeyEvent.KEYCODE_V:  //键入V
                ttsUtil.speak("V");
                break;

            case KeyEvent.KEYCODE_W:  //键入W
                ttsUtil.speak("W");
                break;

            case KeyEvent.KEYCODE_X:  //键入X
                ttsUtil.speak("X");
                break;

            case KeyEvent.KEYCODE_Y:  //键入Y
                ttsUtil.speak("Y");
                break;

            case KeyEvent.KEYCODE_Z:  //键入Z
                ttsUtil.speak("Z");
                break;
            // Punctuation keys pass the bare character to the engine, the same way as the star and
            // pound cases.
            case KeyEvent.KEYCODE_COMMA:  //键盘上的逗号
                ttsUtil.speak(",");
                break;

            case KeyEvent.KEYCODE_PERIOD:  //键盘上的句号
                ttsUtil.speak(".");
                break;

            // Tab speaks the English word "table", unlike the space, enter and delete cases below,
            // which speak Chinese words.
            case KeyEvent.KEYCODE_TAB:  //Tab键
                ttsUtil.speak("table");
                break;

            // Space, enter and delete speak Chinese words meaning space, enter and delete, so
            // these three are heard in Chinese whatever the device language.
            case KeyEvent.KEYCODE_SPACE:  //空格键
                ttsUtil.speak("空格");
                break;

            case KeyEvent.KEYCODE_ENTER:  //回车键
                ttsUtil.speak("回车");
                break;

            // KEYCODE_DEL is the backspace key; forward delete, KEYCODE_FORWARD_DEL, has no case
            // and stays silent.
            case KeyEvent.KEYCODE_DEL:  //退格键
                ttsUtil.speak("删除");
                break;

            // Grave, minus, equals, bracket, backslash, semicolon, quote and slash speak the
            // unshifted symbol; shifted forms such as "~" or "{" are never produced here.
            case KeyEvent.KEYCODE_GRAVE:  //符号键
                ttsUtil.speak("`");
                break;

            case KeyEvent.KEYCODE_MINUS:  //减号键
                ttsUtil.speak("-");
                break;

            case KeyEvent.KEYCODE_EQUALS:  //等号键
                ttsUtil.speak("=");
                break;

            case KeyEvent.KEYCODE_LEFT_BRACKET:  //左中括号键
                ttsUtil.speak("[");
                break;

            case KeyEvent.KEYCODE_RIGHT_BRACKET:  //右中括号键
                ttsUtil.speak("]");
                break;

            case KeyEvent.KEYCODE_BACKSLASH:  //反斜杠键
                ttsUtil.speak("\\");
                break;

            case KeyEvent.KEYCODE_SEMICOLON:  //分号键
                ttsUtil.speak(";");
                break;

            case KeyEvent.KEYCODE_APOSTROPHE:  //单引号键
                ttsUtil.speak("'");
                break;

            case KeyEvent.KEYCODE_SLASH:  //斜杠键
                ttsUtil.speak("/");
                break;

            // KEYCODE_AT and KEYCODE_PLUS are separate codes from KEYCODE_2 and KEYCODE_EQUALS, so
            // Shift+2 typed on a main row arrives as KEYCODE_2 and is spoken as "2".
            case KeyEvent.KEYCODE_AT:  //@键
                ttsUtil.speak("@");
                break;

            case KeyEvent.KEYCODE_PLUS:  //加号键
                ttsUtil.speak("+");
                break;

            // Back speaks a Chinese word meaning back; speaking does not stop the system or the
            // caller from acting on the key.
            case KeyEvent.KEYCODE_BACK:  //返回键
                ttsUtil.speak("返回");
                break;

            // Function keys speak their label text, F1 through F12.
            case KeyEvent.KEYCODE_F1:  //F1功能键
                ttsUtil.speak("F1");
                break;

            case KeyEvent.KEYCODE_F2:  //F2功能键
                ttsUtil.speak("F2");
                break;

            case KeyEvent.KEYCODE_F3:  //F3功能键
                ttsUtil.speak("F3");
                break;

            case KeyEvent.KEYCODE_F4:  //F4功能键
                ttsUtil.speak("F4");
                break;

            case KeyEvent.KEYCODE_F5:  //F5功能键
                ttsUtil.speak("F5");
                break;

            case KeyEvent.KEYCODE_F6:  //F6功能键
                ttsUtil.speak("F6");
                break;

            case KeyEvent.KEYCODE_F7:  //F7功能键
                ttsUtil.speak("F7");
                break;

            case KeyEvent.KEYCODE_F8:  //F8功能键
                ttsUtil.speak("F8");
                break;

            case KeyEvent.KEYCODE_F9:  //F9功能键
                ttsUtil.speak("F9");
                break;

            case KeyEvent.KEYCODE_F10:  //F10功能键
                ttsUtil.speak("F10");
                break;

            case KeyEvent.KEYCODE_F11:  //F11功能键
                ttsUtil.speak("F11");
                break;

            case KeyEvent.KEYCODE_F12:  //F12功能键
                ttsUtil.speak("F12");
                break;

            // KEYCODE_NUM speaks a Chinese phrase meaning number key; no modifier or lock state is
            // read.
            case KeyEvent.KEYCODE_NUM:  //Num功能键
                ttsUtil.speak("数字键");
                break;

            // Number pad digits speak the same strings as the top-row digits, so a listener cannot
            // tell which key produced them.
            case KeyEvent.KEYCODE_NUMPAD_0:  //数字键盘的0
                ttsUtil.speak("0");
                break;

            case KeyEvent.KEYCODE_NUMPAD_1:  //数字键盘的1
                ttsUtil.speak("1");
                break;

            case KeyEvent.KEYCODE_NUMPAD_2:  //数字键盘的2
                ttsUtil.speak("2");
                break;

            case KeyEvent.KEYCODE_NUMPAD_3:  //数字键盘的3
                ttsUtil.speak("3");
                break;

            case KeyEvent.KEYCODE_NUMPAD_4:  //数字键盘的4
                ttsUtil.speak("4");
                break;

            case KeyEvent.KEYCODE_NUMPAD_5:  //数字键盘的5
                ttsUtil.speak("5");
                break;

            case KeyEvent.KEYCODE_NUMPAD_6:  //数字键盘的6
                ttsUtil.speak("6");
                break;

            case KeyEvent.KEYCODE_NUMPAD_7:  //数字键盘的7
                ttsUtil.speak("7");
                break;

            case KeyEvent.KEYCODE_NUMPAD_8:  //数字键盘的8
                ttsUtil.speak("8");
                break;

            case KeyEvent.KEYCODE_NUMPAD_9:  //数字键盘的9
                ttsUtil.speak("9");
                break;

            // Numpad operators share their spoken text with main keys: "/" with SLASH, "*" with
            // STAR, "-" with MINUS and "+" with PLUS.
            case KeyEvent.KEYCODE_NUMPAD_DIVIDE:  //数字键盘的斜杠
                ttsUtil.speak("/");
                break;

            case KeyEvent.KEYCODE_NUMPAD_MULTIPLY:  //数字键盘的乘号
                ttsUtil.speak("*");
                break;

            case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:  //数字键盘的减号
                ttsUtil.speak("-");
                break;

            case KeyEvent.KEYCODE_NUMPAD_ADD:  //数字键盘的加号
                ttsUtil.speak("+");
                break;

            case KeyEvent.KEYCODE_NUMPAD_DOT:  //数字键盘的点号
                ttsUtil.speak(".");
                break;

            case KeyEvent.KEYCODE_NUMPAD_COMMA:  //数字键盘的逗号
                ttsUtil.speak(",");
                break;

            // Numpad Enter speaks the same word as the main Enter key.
            case KeyEvent.KEYCODE_NUMPAD_ENTER:  //数字键盘的Enter
                ttsUtil.speak("回车");
                break;

            case KeyEvent.KEYCODE_NUMPAD_EQUALS:  //数字键盘的等号
                ttsUtil.speak("=");
                break;

            // Parentheses are matched only as numpad key codes here; main-row "(" and ")" arrive
            // as Shift plus 9 or 0 and are spoken as digits.
            case KeyEvent.KEYCODE_NUMPAD_LEFT_PAREN:  //数字键盘的左括号
                ttsUtil.speak("(");
                break;

            case KeyEvent.KEYCODE_NUMPAD_RIGHT_PAREN:  //数字键盘的右括号
                ttsUtil.speak(")");
                break;
        }
    }
}
