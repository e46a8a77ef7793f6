/*
 * Gates the app on acceptance of the privacy policy: once the POLICY_TAG preference is true,
 * onCreate forwards straight to MainActivity and closes itself. Otherwise the checkbox recolours
 * the get-started button. Tapping the button stores the acceptance and moves on only when the box
 * is checked, and shows a toast if it is not. Part of the privacy text is made a link that opens
 * PrivacyPolicyActivity.
 */
package vpn.turbovpn.vpnmaster.free.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import vpn.turbovpn.vpnmaster.free.R;
import vpn.turbovpn.vpnmaster.free.util.PreferenceUtil;
import vpn.turbovpn.vpnmaster.free.util.Utility;

public class StartUpActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PreferenceUtil.getBoolean(this, PreferenceUtil.POLICY_TAG)) {
            startActivity(new Intent(StartUpActivity.this, MainActivity.class));
            finish();
            // The return skips inflating and wiring the layout for an activity that is already
            // finishing.
            return;
        }
        setContentView(R.layout.activity_start_up);

        final LinearLayout getStarted = (LinearLayout)findViewById(R.id.btnGetStarted);
        final CheckBox checkBox = (CheckBox)findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // The dark primary colour marks the button as ready; the accent colour shows
                    // it stays blocked until the box is checked.
                    getStarted.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                }else{
                    getStarted.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                }
            }
        });

        getStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkBox.isChecked())
                {
                    // Saved before leaving, so the next launch takes the early exit at the top of
                    // onCreate.
                    PreferenceUtil.setBoolean(StartUpActivity.this, PreferenceUtil.POLICY_TAG, true);

                    startActivity(new Intent(StartUpActivity.this,MainActivity.class));
                    finish();
                }
                else
                {
                    Utility.ToastMassage("Accept privacy policy first !!!");
                }
            }
        });

        SpannableString ss = new SpannableString(getResources().getString(R.string.privacy_detail_view));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                startActivity(new Intent(StartUpActivity.this, PrivacyPolicyActivity.class));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setTextSize(getResources().getDimension(R.dimen._12sdp));
                ds.setColor(getResources().getColor(R.color.darkBlue));
            }
        };
        // Only characters at indexes 30 through 43 of the string resource are clickable, so
        // editing that text needs these offsets to match. A string shorter than 44 characters
        // makes setSpan throw.
        ss.setSpan(clickableSpan, 30, 44, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textView = findViewById(R.id.privacy_tv);
        textView.setText(ss);
        // LinkMovementMethod is what lets the span receive taps; the transparent highlight hides
        // the selection colour on touch.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);

    }
}
