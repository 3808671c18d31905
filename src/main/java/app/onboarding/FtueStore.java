/*
 * Contract for remembering whether the landscape hint was already shown.
 */
package app.onboarding;

public interface FtueStore {
    boolean isLandscapeHintShown();
    void markLandscapeHintShown();
}
