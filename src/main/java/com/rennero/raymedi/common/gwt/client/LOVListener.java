package com.rennero.raymedi.common.gwt.client;

/**
 * Implemented by custom listeners to add custom logic to be executed in certain events.
 * The methods return no value.
 *
 */
public interface LOVListener {

    /**
     * Called when an item is selected in the LOV.
     */
    public void onSelected(LOV lov);

    /**
     * Called when the LOV is exited.
     */
    public void onExited(LOV lov);

    /**
     * Called when the LOV is opening.
     */
    public void onOpening(LOV lov);

    /**
     * Called when the LOV has been opened.
     */
    public void onOpened(LOV lov);

}
