// Stand-in for the AR-code SDK's ARStateMachineGUI (not served by any registry): what a scanner
// overlay implements to follow an ARStateMachine.
package it.norrelin.arcodesdkInternal;

public interface ARStateMachineGUI {

    void enteringState(ARStateMachine.State state);

    void attachToStateMachine(ARStateMachine stateMachine);

    void resetProgress();

    void updateProgress(double percentage);

    void runOnUiThread(Runnable r);

    void showModeSelector();

    void hideModeSelector();

    void hideBanner();
}
