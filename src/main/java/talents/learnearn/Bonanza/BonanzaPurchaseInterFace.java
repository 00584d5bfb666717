/*
 * Progress, message and game-launch actions that a bonanza screen exposes to callers.
 */
package talents.learnearn.Bonanza;

public interface BonanzaPurchaseInterFace {
    void showProgress();
    void hideProgress();
    void showMesssage(String message);
    void openBonanzaGame();
}
