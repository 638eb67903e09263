package go.socialchains.app.urlmapper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import go.socialchains.app.views.emailVerificationScreen.emailVerificationScreen;
import go.socialchains.app.views.homeScreen.newUI.HomeActivity;
import go.socialchains.app.views.signInScreen.SignInWithPhoneNumber;

public class IntentMapper {
    public static final String EMAIL_VERIFY_PATH_MOBILE = "deeplink.html";
    public static final String LINK_KEY = "link";
    public static final String EMAIL_VERIFY_QUERY_MOBILE = "/app/landing";
    public static final String EMAIL_SIGNUP_PATH = "/app/join-us/";

    public static void launchEmailVerficationActivity(Context context)
    {
        Intent intent = new Intent(context, emailVerificationScreen.class);
        context.startActivity(intent);
    }

    /**
     * Returns null when the URI matches no route. The first two need a path containing
     * "deeplink.html" and a "link" query parameter; a circle's invite link has "?q=" instead.
     * The verification check runs first, so a link containing both "/app/landing" and
     * "/app/join-us/" opens email verification.
     */
    public static Intent getIntent(Context context, Uri uri)
    {
        String path = uri.getPath();
        String link = uri.getQueryParameter(LINK_KEY);
        Intent intent=null;
        Log.i("Splashscreen", "path : " + path + " link " + link);
        if(path!=null && path.contains(EMAIL_VERIFY_PATH_MOBILE) && link!=null && link.contains(EMAIL_VERIFY_QUERY_MOBILE))
        {
            Log.i("Splashscreen", "path : " + path + " link " + link);
            intent = new Intent(context, emailVerificationScreen.class);
            intent.setData(uri);
        }else if(path!=null && path.contains(EMAIL_VERIFY_PATH_MOBILE) && link!=null && link.contains(EMAIL_SIGNUP_PATH))
        {
            Log.i("Splashscreen", "path : " + path + " link " + link);
            intent = new Intent(context, SignInWithPhoneNumber.class);
            intent.setData(uri);
        }else if(path!=null && path.contains(EMAIL_VERIFY_PATH_MOBILE) && uri.toString().contains("?q="))
        {
            // A circle's invite link (circle_deep_link): home opens the circle.
            intent = new Intent(context, HomeActivity.class);
            intent.setData(uri);
        }
        return intent;
    }
}
