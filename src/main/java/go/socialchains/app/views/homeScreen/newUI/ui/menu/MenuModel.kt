/*
 * Holds one menu entry: its display title and the drawable resource for its icon.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.menu

data class MenuModel(val title:String,val imgResource:Int)
