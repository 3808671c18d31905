/*
 * Declares getters and setters for a set of settings, plus a reset operation; the constant is the
 * only behavior defined here.
 */
package app.settings;

import java.util.Set;

public interface SettingsStore {
    /**
     * Computed once by the static initialValue method when the interface is initialized, which
     * makes it 0.
     */
    int INITIAL_VALUE = initialValue();

    static int initialValue() {
        return 0;
    }

    void setVerbose(boolean value);

    void setLabel(String value);

    void setShown(boolean value);

    boolean isVerbose();

    boolean isReady();

    int length();

    int getThickness();

    float getScale();

    int getPosition();

    int getMode();

    void setHeight(int value);

    void setPosition(int value);

    boolean isShown();

    boolean isEnabled();

    int getOffset();

    void setPaused(boolean value);

    boolean isPaused();

    int getTimeout();

    void setMode(int value);

    void reset();

    void setKeyboard(boolean value);

    void setOffset(int value);

    void setIndex(int value);

    boolean isKeyboardLocked();

    void setWidth(int value);

    void setEnabled(boolean value);

    int getIndex();

    void setName(String value);

    Set<String> getTags();

    void setColor(int value);

    int getColor();

    void setVisible(boolean value);

    void setScale(float value);
}
