/*
 * Keeps the latest S3 upload parameters from the server for five uses (feed images, feed videos,
 * KYC media, logs and feedback), each in its own LiveData on one shared instance. Each fetch
 * method checks the network, subscribes to an API call on the io scheduler, and posts any non-null
 * result into its LiveData. The log, feedback and KYC getters start a fetch while their value is
 * still null. Feed image and video values are filled only when a caller runs the matching fetch,
 * which also refreshes the KYC parameters. getBuzzParams reads the cached feed values
 * synchronously.
 */
package go.socialchains.app.cache;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.server.NetworkManager;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.PostFeeds.S3MediaParamsResponse;
import go.socialchains.app.services.ApiClient;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AmazonS3Cache {

    /**
     * Created eagerly when the class loads.
     */
    static AmazonS3Cache instance=new AmazonS3Cache();

    private final MediatorLiveData<S3MediaParamsResponse> s3FeedImageParamsResponse = new MediatorLiveData<>();
    private final MediatorLiveData<S3MediaParamsResponse> s3FeedVideoParamsResponse = new MediatorLiveData<>();
    private final MediatorLiveData<S3MediaParamsResponse> s3KYCMediaParamsResponse = new MediatorLiveData<>();
    private final MediatorLiveData<S3MediaParamsResponse> s3LogMediaParamsResponse = new MediatorLiveData<>();
    private final MediatorLiveData<S3MediaParamsResponse> s3FeedbackMediaParamsResponse = new MediatorLiveData<>();


    /**
     * Both are built together with the instance, so SocialChainApp.getContext() must already
     * return a context the first time this class is used.
     */
    private SecurePrefsManager securePrefsManager = SecurePrefsManager.Companion.getInstance(SocialChainApp.getContext());
    private ApiClient apiClient = new ApiClient();

    private AmazonS3Cache() {
    }

    public static AmazonS3Cache getInstance() {
        if (instance == null) {
            instance = new AmazonS3Cache();
        }
        return instance;
    }

    public LiveData<S3MediaParamsResponse> getS3FeedImageParamsLiveData() {
        return s3FeedImageParamsResponse;
    }

    public LiveData<S3MediaParamsResponse> getS3FeedVideoParamsLiveData() {
        return s3FeedVideoParamsResponse;
    }

    public LiveData<S3MediaParamsResponse> getS3LogsParamsLiveData() {
        // The value stays null until the first response is posted, so every call made before then,
        // including while a request is still in flight, starts another request.
        if (s3LogMediaParamsResponse.getValue() == null) {
            getLogS3Details();
        }
        return s3LogMediaParamsResponse;
    }

    public LiveData<S3MediaParamsResponse> getS3FeedbackParamsLiveData() {
        if (s3FeedbackMediaParamsResponse.getValue() == null) {
            getFeedbackS3Details();
        }
        return s3FeedbackMediaParamsResponse;
    }

    public LiveData<S3MediaParamsResponse> getS3KYCMediaParamsLiveData() {
        if (s3KYCMediaParamsResponse.getValue() == null)
            getKYCS3Details();
        return s3KYCMediaParamsResponse;
    }

    public void getFeedsImageS3Details() {
        try {
            // With no network nothing is requested, and the LiveData keeps its previous value,
            // which may be null.
            if (NetworkManager.isNetworkAvailable()) {
                // subscribeOn moves the request to the io scheduler and no observeOn follows, so
                // the callbacks run off the main thread; that is why postValue is used rather than
                // setValue.
                apiClient.getApi().getS3ImageParams(securePrefsManager.getString("token"), securePrefsManager.getString("userId")).subscribeOn(Schedulers.io()).subscribe(new Observer<S3MediaParamsResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(S3MediaParamsResponse response) {
                        if (response != null) {
                            // A null response is skipped, so observers never receive null from
                            // this path.
                            s3FeedImageParamsResponse.postValue(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
                // Runs right after subscribing, not after the image response arrives, so the KYC
                // request runs alongside the image request.
                getKYCS3Details();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getFeedsVideoS3Details() {
        try {
            if (NetworkManager.isNetworkAvailable()) {
                apiClient.getApi().getS3VideoParams(securePrefsManager.getString("token"), securePrefsManager.getString("userId")).subscribeOn(Schedulers.io()).subscribe(new Observer<S3MediaParamsResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(S3MediaParamsResponse response) {
                        if (response != null) {
                            s3FeedVideoParamsResponse.postValue(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
                getKYCS3Details();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getKYCS3Details() {
        try {
            if (NetworkManager.isNetworkAvailable()) {
                // Unlike the feed requests, the KYC, log and feedback requests send only the
                // token, with no user id.
                apiClient.getApi().getS3ImageParamsForKycNew(securePrefsManager.getString("token")).subscribeOn(Schedulers.io()).subscribe(new Observer<S3MediaParamsResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(S3MediaParamsResponse response) {
                        if (response != null) {
                            s3KYCMediaParamsResponse.postValue(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getLogS3Details() {
        try {
            if (NetworkManager.isNetworkAvailable()) {
                apiClient.getApi().getS3ImageParamsForKycLogs(securePrefsManager.getString("token")).subscribeOn(Schedulers.io()).subscribe(new Observer<S3MediaParamsResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(S3MediaParamsResponse response) {
                        if (response != null) {
                            s3LogMediaParamsResponse.postValue(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getFeedbackS3Details() {
        try {
            if (NetworkManager.isNetworkAvailable()) {
                apiClient.getApi().getS3ImageParamsForFeedback(securePrefsManager.getString("token")).subscribeOn(Schedulers.io()).subscribe(new Observer<S3MediaParamsResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(S3MediaParamsResponse response) {
                        if (response != null) {
                            s3FeedbackMediaParamsResponse.postValue(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A fileType of 1 returns the feed image parameters, and any other value, for example 2,
     * returns the video ones. The result is null until that fetch has posted a value and the main
     * thread has applied it, since postValue does not update getValue immediately.
     */
    public S3MediaParamsResponse getBuzzParams(int fileType) {
        return fileType == 1 ? s3FeedImageParamsResponse.getValue() : s3FeedVideoParamsResponse.getValue();
    }
}
