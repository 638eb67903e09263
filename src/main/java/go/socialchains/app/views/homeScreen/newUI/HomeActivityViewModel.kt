/*
 * Owns a CompositeDisposable whose RxJava subscriptions are disposed when the ViewModel is
 * cleared.
 */
package go.socialchains.app.views.homeScreen.newUI

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable

class HomeActivityViewModel : ViewModel() {
    val compositeDisposable = CompositeDisposable()

    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }

}
