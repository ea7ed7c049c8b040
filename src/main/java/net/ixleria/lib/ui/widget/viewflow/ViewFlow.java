package net.ixleria.lib.ui.widget.viewflow;

/**
 * The flow that a FlowIndicator is bound to. It holds only the listener type FlowIndicator
 * extends; nothing in this tree creates a ViewFlow.
 */
public class ViewFlow {

    /**
     * Listener for view switches of a ViewFlow.
     */
    public interface ViewSwitchListener {
    }
}
