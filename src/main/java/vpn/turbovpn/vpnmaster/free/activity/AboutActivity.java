/*
 * Shows the about screen. The back image closes the activity, an interstitial is requested from
 * AdsManager, and the version text shows the app name followed by the installed version name read
 * from the package manager.
 */
package vpn.turbovpn.vpnmaster.free.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import vpn.turbovpn.vpnmaster.free.R;
import vpn.turbovpn.vpnmaster.free.advertize.AdsManager;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView backIV;
    TextView versionTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        backIV = (ImageView) findViewById(R.id.back_iv);
        backIV.setOnClickListener(this);

        AdsManager.interstitialShow(3);

        versionTV = (TextView)findViewById(R.id.version_tv);

        PackageInfo pInfo = null;

        try {
            // Looks up this app's own package with flags 0 and builds the label, e.g. version
            // "1.2" gives "<app name> (v1.2)". On NameNotFoundException only the stack trace is
            // printed and the version text keeps whatever the layout set.
            pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String version = pInfo.versionName;
            versionTV.setText(getResources().getString(R.string.app_name)+" (v"+version+")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        switch (viewID) {
            case R.id.back_iv:
                finish();
                break;
        }
    }
}
