/*
 * Exposes a fixed placeholder string as read-only LiveData, backed by a private mutable holder set
 * at construction.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.menu

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MenuViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is notifications Fragment"
    }
    val text: LiveData<String> = _text
}
