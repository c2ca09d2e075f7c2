/*
 * Shows one web page in a full-screen WebView and turns selected links into native actions, taking
 * the starting address from the "url" extra. A WebViewClient intercepts every navigation: home
 * links restart HomeActivity, tel, mailto and share links launch system intents, and other links
 * load in place while failUrl records the last address. A load error swaps the WebView for an
 * error panel. That panel's retry button reloads once a network is up, and the WebChromeClient
 * makes the WebView visible again as progress arrives. Back walks the WebView history, except on
 * listed pages where it is consumed.
 */
package com.garrolia.in;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garrolia.wap.HomeActivity;

public class WAPActivity extends Activity {

    WebView wv;
    RelativeLayout rlError;
    ProgressBar progressBar;
    /**
     * Starts empty so the string checks in onCreate can run even without an extra. It then holds
     * the starting URL, and later the last address loaded by the client or reported as failing.
     */
    String failUrl = "";
    /**
     * Set from a mailto link to the part before its first "&".
     */
    String lastpage;
    /**
     * Becomes true the first time the activity pauses; it is assigned nowhere else in this class.
     */
    boolean usedIntent = false;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // The activity needs a "url" extra; without one it calls finish().
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("url")) {
                failUrl = bundle.getString("url");
                Log.v("jdoe", " url: " + failUrl);
            } else {
                finish();
            }
        } else {
            finish();
        }

        if(failUrl.toUpperCase().contains(Constants.EMAIL))
        {
            try {
                String emailid[]=failUrl.split("#");
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", emailid[1], null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(
                        emailIntent, "Send email..."));
            }catch (Exception e) {}

            finish();
        }


        Button btnTry = findViewById(R.id.btnTry);
        rlError = findViewById(R.id.rlError);

        wv = findViewById(R.id.wv);
        wv.loadUrl(failUrl);
        CookieManager.getInstance().setAcceptCookie(true);
        // Third-party cookies can only be allowed per WebView from API 21; earlier versions rely
        // on the global setAcceptCookie call above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // do stuff for lollipop and up
            CookieManager.getInstance().setAcceptThirdPartyCookies(wv, true);
        }

        WebSettings ws = wv.getSettings();

        // A URL containing "live" gets no notice. Otherwise, one containing the other marker shows
        // a "Demo app" toast.
        if (failUrl.contains("live")) {

        } else if (failUrl.contains("garrolia")) {
            Toast.makeText(getApplicationContext(), "Demo app", Toast.LENGTH_LONG).show();
        }

        try {
            ws.setJavaScriptEnabled(true);
        }catch (Exception e){}
        ws.setDomStorageEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setAppCacheEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        wv.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Both buttons call cancel(), so the page with the certificate error is not loaded
                // whichever button is chosen.
                AlertDialog.Builder builder = new AlertDialog.Builder(WAPActivity.this);
                builder.setMessage(R.string.notification_error_ssl_cert_invalid);
                builder.setTitle("Unsafe Page");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();

                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }


            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.v("jdoe", "received error... ");
                // Records the failing address and hides the WebView behind the error panel.
                failUrl = failingUrl;
                reverseVisibility(false);
            }

            // Every navigation returns true, so the WebView never loads a link by itself; only the
            // final branch loads it, through loadUrl. Branch order matters: the banner checks
            // lowercase the URL, so "Home.aspx?banner=TRUE" reaches the second branch with banner
            // 1. A plain "Home.aspx" falls to the case-sensitive third branch and gets no banner
            // extra.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v("jdoe", "url::: " + url);
                if (url.toLowerCase().contains("home.htm?banner=false") || url.toLowerCase().contains("home.aspx?banner=false")) {

                    Intent i = new Intent(WAPActivity.this, HomeActivity.class);
                    // NEW_TASK with CLEAR_TOP brings an existing HomeActivity forward and clears
                    // the activities above it. The banner-true branch instead only suppresses the
                    // transition animation.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("banner", 0);
                    startActivity(i);
                    finish();
                }else if (url.toLowerCase().contains("home.htm?banner=true") || url.toLowerCase().contains("home.aspx?banner=true")) {

                    Intent i = new Intent(WAPActivity.this, HomeActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    i.putExtra("banner", 1);
                    startActivity(i);
                    finish();
                } else if (url.contains("Home.htm") || url.contains("Home.aspx")) {

                    Intent i = new Intent(WAPActivity.this, HomeActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(i);
                    finish();

                } else if (url.startsWith("tel:")) {

                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);

                } else if (url.contains("mailto")) {
                    lastpage = url.split("&")[0];
                    String afterScheme = url.substring(url.indexOf(":") + 1);
                    String address = afterScheme.substring(afterScheme.indexOf(":") + 1);
                    try {
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                                Uri.fromParts("mailto", address, null));
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                        startActivity(Intent.createChooser(
                                emailIntent, "Send email..."));
                    } catch (Exception e) {
                    }

                } else if (url.contains("Share.htm") || url.contains("Share.aspx")) {

                    String app_name = getString(R.string.app_name);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);

                    // The share text names the app and links to its store listing by the running
                    // package name, so package "p" yields a link ending in "details?id=p".
                    String shareText = "\nCheck out " + app_name + " mobile app on your phone\n\n";
                    shareText = shareText + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() + "\n\n";
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    sendIntent.setType("text/plain");
                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(sendIntent);

                } else {
                    // Any other link loads in place and becomes failUrl.
                    failUrl = url;
                    view.loadUrl(url);
                }
                return true;
            }
        });


        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // The bar hides once loading reaches 100. The WebView, though, is made visible on
                // every progress step, which is what brings it back after a retry.
                if (progress >= 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                if (wv != null)
                    wv.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        // Retry first checks for any connected network. If there is one, the error panel is hidden
        // and the current page reloaded; otherwise a short toast is shown.
        btnTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (netConnected()) {
                    reverseVisibility(true);
                } else
                    Toast.makeText(getApplicationContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView's back/forward history so restoreState can rebuild it after the
        // activity is recreated.
        wv.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        wv.restoreState(savedInstanceState);
    }

    /**
     * true hides the error panel and reloads, and the WebView stays invisible until
     * onProgressChanged shows it. false shows only the error panel.
     */
    private void reverseVisibility(boolean isOnline) {


        if (isOnline) {

            wv.setVisibility(View.INVISIBLE);
            wv.reload();
            rlError.setVisibility(View.INVISIBLE);
        } else {

            wv.setVisibility(View.INVISIBLE);
            rlError.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:

                    // Back is handled only on pages whose URL contains none of the listed markers.
                    // On those pages, or when the URL is null, the key is consumed and nothing
                    // happens. While the error panel is up the WebView is invisible, so back
                    // closes the activity rather than stepping through history.
                    String url = wv.getUrl();
                    if (wv != null && url != null && !url.contains("CreditCardDetailsForMobile") && !url.contains("FlightHoldBooking") && !url.contains("Error.aspx") && !url.contains("HotelPendingBooking") && !url.contains("HotelConfirmationPage")) {

                        if (wv.getVisibility() == View.INVISIBLE) {
                            finish();
                            return true;
                        } else 	if (wv.canGoBack()) {
                            wv.goBack();
                            return true;
                        }
                        else {
                            finish();
                            return true;
                        }


                    }
                    // Back is swallowed on pages that must not be left this way
                    return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true as soon as any network reports CONNECTED. A missing service, a null list or an
     * exception gives false.
     */
    private boolean netConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Activity.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo netArray[] = cm.getAllNetworkInfo();

                if (netArray != null) {
                    for (int i = 0; i < netArray.length; i++) {
                        if (netArray[i].getState() == NetworkInfo.State.CONNECTED)
                            return true;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }


    @Override
    protected void onDestroy() {
        Log.v("rsmith", "onDestroy::: ");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        usedIntent = true;
    }

    /**
     * Drops session cookies from the shared CookieManager and syncs the cookie store through
     * CookieSyncManager.
     */
    public void clearsessioncookie() {
        Log.v("rsmith", "clearsessioncookie::: ");
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        CookieSyncManager.createInstance(this).sync();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
