/*
 * Setup hooks that BasePage's constructor calls, initViews before initListeners.
 */
package cn.garmevio.jane.base;

public interface BaseViewInterface {

    void initViews();

    void initListeners();
}
