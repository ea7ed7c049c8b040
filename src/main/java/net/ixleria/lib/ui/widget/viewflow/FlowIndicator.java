package net.ixleria.lib.ui.widget.viewflow;

/**
 * Interface for the flow indicator, which can be used
 * together with the viewflow.
 */
public interface FlowIndicator
extends ViewFlow.ViewSwitchListener {

    /**
     * Used to bind the indicator with the view flow.
     * @param view The ViewFlow to which the indicators gets bound.
     */
    public void setViewFlow(ViewFlow view);

    /**
     * Is called when the ViewFlow gets scrolled.
     * @param h The horizontal scroll offset.
     * @param v The vertical scroll offset.
     */
    public void onScrolled(int h, int v, int oldh, int oldv);

}
