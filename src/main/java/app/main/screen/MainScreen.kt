/*
 * The main screen reads state through the getters and reports taps, search input and toolbar
 * actions through the other calls.
 */
package app.main.screen

import app.action.SelectionState

/** What the main screen reads from and asks of its view model. */
interface MainScreen {
    fun getToolbarState(): SelectionState

    /** Whether the search field is active. */
    fun isLoading(): Boolean

    fun getSearch(): String

    /** The "press again" note, or null. */
    fun getMessage(): String?

    fun isFeedbackVisible(): Boolean

    fun isShowBanner(): Boolean

    fun clearToolbarState()

    /**
     * Takes the MenuItem that a DrawerMenu click reports.
     */
    fun onMenuItemClick(menuItem: MenuItem)

    fun onCreateCatalog()

    /** Back on the top level. */
    fun onBack()

    fun setSearchActive(active: Boolean)

    fun setFeedbackVisible(visible: Boolean)

    fun sendFeedbackEmail()

    fun onSearchChanged(search: String)

    /** The add button on the page of this tab. */
    fun onCreateElement(tab: Tab)

    /** Sets or clears the free-tier limit message. */
    fun setTitle(title: String?)

    /**
     * This call and the three element calls below take no argument, so what they act on comes from
     * state outside the call.
     */
    fun editCatalog()

    fun moveElement()

    fun copyElement()

    fun deleteElement()
}
