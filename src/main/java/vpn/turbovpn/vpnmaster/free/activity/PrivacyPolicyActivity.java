/*
 * Shows the privacy policy. The title is set to the app name plus " Policy", an interstitial is
 * requested, the back image finishes the activity, and a WebView loads a page whose path is built
 * from the package name.
 */
package vpn.turbovpn.vpnmaster.free.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import vpn.turbovpn.vpnmaster.free.R;
import vpn.turbovpn.vpnmaster.free.advertize.AdsManager;

public class PrivacyPolicyActivity extends AppCompatActivity {

    WebView webview;
    ImageView backIV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        TextView title = (TextView)findViewById(R.id.title);
        title.setText(getString(R.string.app_name)+" Policy");

        AdsManager.interstitialShow(2);

        backIV = (ImageView)findViewById(R.id.back_iv);
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webview = (WebView) findViewById(R.id.webview);
        // The page name is the app's package name with ".html" appended, so each package maps to
        // its own policy page.
        webview.loadUrl("https://apps.example/policy/"+getPackageName()+".html");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
