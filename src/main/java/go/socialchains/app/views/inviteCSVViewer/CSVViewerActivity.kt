/*
 * Downloads the user's invite report and shows it as a table. onCreate attaches the adapter and
 * starts downloadFile, which shows a progress dialog and enqueues a Retrofit call with the stored
 * token and userId. A successful body is parsed by preapreData into the adapter. The error paths
 * handled here dismiss the dialog and leave through onBackPressed.
 */
package go.socialchains.app.views.inviteCSVViewer

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import go.socialchains.app.R
import go.socialchains.app.helper.CSVFile
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.services.ApiClient
import go.socialchains.app.views.dialogue.bottomSheet.DialogUtils

import java.io.IOException

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CSVViewerActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var securePrefsManager: SecurePrefsManager

    companion object {
        /**
         * Intent extra key under which callers pass the report path.
         */
        val PATH = "path"
    }

    val adapter: CSVItemAdapter by lazy { CSVItemAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_csv_viewer)
        securePrefsManager = SecurePrefsManager.getInstance(this)
        findViewById<RecyclerView>(R.id._rvList).adapter = adapter
        findViewById<RecyclerView>(R.id._rvList).addItemDecoration(DividerItemDecoration(this, LinearLayout.VERTICAL))
        downloadFile()
    }


    fun downloadFile() {
        try {
            createProgressBar()
            val retrofitService = ApiClient().api
            val call: Call<ResponseBody?> = retrofitService.downloadInviteReport(securePrefsManager.getString("token"),
                securePrefsManager.getString("userId"))
            // Retrofit on Android delivers these callbacks on the main thread, so they can touch
            // views and dialogs directly.
            call.enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    if (response.isSuccessful) {
                        // With a null body on a successful response nothing runs, so the progress
                        // dialog stays shown and the screen stays open.
                        response.body()?.let {
                            preapreData(it)
                        }
                    } else {
                        try {
                            DialogUtils.dismissProgress()

                        } catch (error: Exception) {
                            error.printStackTrace()
                        } finally {
                            onBackPressed()
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    try {
                        DialogUtils.dismissProgress()
                    } catch (error: Exception) {
                        error.printStackTrace()
                    } finally {
                        onBackPressed()
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            onBackPressed()
        }
    }

    fun createProgressBar() {
        try {
            DialogUtils.showProgress(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only IOException is handled; other exceptions from parsing or setData are not caught here.
     * On success the dialog is dismissed only after the rows are set.
     */
    private fun preapreData(resonsebody: ResponseBody) {
        try {
            val csvFile = CSVFile(resonsebody.byteStream())
            adapter.setData(csvFile.read())
            DialogUtils.dismissProgress()

        } catch (e: IOException) {
            DialogUtils.dismissProgress()
            onBackPressed()
        }
    }

    /**
     * Any view routed here goes back.
     */
    override fun onClick(p0: View?) {
        onBackPressed()
    }


}
