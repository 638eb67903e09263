/*
 * Runs work off the main thread with coroutines: execute starts on Main and calls onPreExecute,
 * then doInBackground runs on the IO dispatcher and is awaited, and onPostExecute receives its
 * value back on Main. Subclasses supply doInBackground and may override the two hooks.
 */
package go.socialchains.app.chat.event

import go.socialchains.app.helper.ChatUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

abstract class AsyncTaskThread<I, O> {
    /**
     * Set by the IO coroutine before await returns, then passed to onPostExecute.
     */
    var result: O? = null
    abstract fun doInBackground(vararg params: I): O
    open fun onPostExecute(result: O?) {
        ChatUtils.printLog("FileCreateDeleteLog", "")
    }

    open fun onPreExecute() {
        ChatUtils.printLog("FileCreateDeleteLog", "")
    }

    fun <T> execute(vararg input: I) {
        GlobalScope.launch(Dispatchers.Main) {
            onPreExecute()
            callAsync(input)
        }
    }

    // Runs the background work on IO, then delivers the result on the main thread.
    private suspend fun callAsync(input: Array<out I>) {
        GlobalScope.async(Dispatchers.IO) {
            result = doInBackground(*input)
        }.await()
        GlobalScope.launch(Dispatchers.Main) {
            onPostExecute(result)
        }
    }
}
