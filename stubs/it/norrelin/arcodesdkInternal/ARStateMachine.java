// Stand-in for the AR-code SDK's ARStateMachine (not served by any registry): the scanner's states and
// the current one, shown by an attached ARStateMachineGUI.
package it.norrelin.arcodesdkInternal;

public class ARStateMachine {

    public enum State {
        Start, Found, Tracking, NotFound, NetError, Disambiguation
    }

    private State state;
    private ARStateMachineGUI gui;

    public State getState() {
        return state;
    }

    public void setGui(ARStateMachineGUI gui) {
        this.gui = gui;
        if (gui != null) gui.attachToStateMachine(this);
    }

    /** A new state is handed to the GUI on its UI thread. */
    public void setState(final State newState) {
        if (newState == state) return;
        state = newState;
        final ARStateMachineGUI target = gui;
        if (target != null) {
            target.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    target.enteringState(newState);
                }
            });
        }
    }
}
