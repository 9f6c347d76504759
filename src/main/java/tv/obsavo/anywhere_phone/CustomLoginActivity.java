/*
 * Developer screen for overriding the server configuration before entering the app. Picking a
 * server prefix fills the generic URL field, and a token for a user id and provider can then be
 * requested from that server. The user then saves or clears four AppSetting overrides, which
 * AppLauncher checks to decide whether this screen opens. Token replies arrive through
 * onAnywhereComplete, and each resume replays a chained entry animation over the form.
 */
package tv.obsavo.anywhere_phone;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.net.URLDecoder;

import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereAnimationListener;
import tv.anywhere.framework.AnywhereFragmentActivity;
import tv.obsavo.framework.JSONWrapper;
import tv.anywhere.framework.Utils;
import tv.anywhere.net.AnywhereConnect;

public class CustomLoginActivity extends AnywhereFragmentActivity implements AnywhereConnect.AnywhereHandleEvent {
    /**
     * Server prefix used for token creation; it stays empty until a server other than the
     * placeholder is chosen.
     */
    String prefix = "";
    /**
     * Last spinner position; -1 means the spinner has not yet reported a selection.
     */
    int lastSpin = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.login_dev);

        ((Spinner) findViewById(R.id.spinnerServer)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{"select server", AnywhereConnect.serverPrefix[0], AnywhereConnect.serverPrefix[1], AnywhereConnect.serverPrefix[2]}));
        ((Spinner) findViewById(R.id.spinnerServer)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Position 0 is the placeholder, and position n maps to serverPrefix[n - 1]; for
            // example, position 2 loads the generic URL for serverPrefix[1]. Choosing the
            // placeholder blanks the URL field but keeps the previous prefix.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // the first selection comes from the initial layout and must not overwrite the URL field
                if (lastSpin < 0)
                    ;
                else {
                    String url = "";
                    if (position > 0) {
                        prefix = AnywhereConnect.serverPrefix[position - 1];
                        url = AnywhereConnect.getGenericURLby(prefix);
                    }
                    ((EditText) findViewById(R.id.editGenericUrl)).setText(url);
                }
                // The position is recorded after the check, so only the very first callback is
                // skipped.
                lastSpin = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        findViewById(R.id.btnCreateToken).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String uid = ((EditText) findViewById(R.id.editUserID)).getText().toString();
                String provider = ((EditText) findViewById(R.id.editProvider)).getText().toString();
                // This uses the prefix from the spinner, not the possibly edited URL field; the
                // reply is handled in onAnywhereComplete under the create_token tag.
                anywhereConnect().requestToken(prefix, uid, provider);
            }
        });

        findViewById(R.id.btnSaveConfig).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Field values are saved as typed, including empty ones; a non-empty token,
                // generic URL or test playlist makes the next launch open this screen again.
                ShareData.getAppSetting().custom_uid = ((EditText) findViewById(R.id.editUserID)).getText().toString();
                ShareData.getAppSetting().custom_token = ((EditText) findViewById(R.id.editToken)).getText().toString();
                ShareData.getAppSetting().custom_generic = ((EditText) findViewById(R.id.editGenericUrl)).getText().toString();
                ShareData.getAppSetting().test_playlist = ((EditText) findViewById(R.id.editURL)).getText().toString();
                ShareData.getAppSetting().save();

                Utils.goNextScreen(MainActivity.class, false);
            }
        });

        findViewById(R.id.btnClearConfig).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Emptying all four fields makes AppLauncher go straight to MainActivity on later
                // launches.
                ShareData.getAppSetting().custom_uid = "";
                ShareData.getAppSetting().custom_token = "";
                ShareData.getAppSetting().custom_generic = "";
                ShareData.getAppSetting().test_playlist = "";
                ShareData.getAppSetting().save();

                Utils.goNextScreen(MainActivity.class, false);
            }
        });

        ((EditText) findViewById(R.id.editUserID)).setText(ShareData.getAppSetting().custom_uid);
        ((EditText) findViewById(R.id.editToken)).setText(ShareData.getAppSetting().custom_token);
        ((EditText) findViewById(R.id.editGenericUrl)).setText(ShareData.getAppSetting().custom_generic);
        ((EditText) findViewById(R.id.editURL)).setText(ShareData.getAppSetting().test_playlist);

        ((EditText) findViewById(R.id.editRID)).setText("RegisterID=" + gcmGetRegisterationId());
        // Registration and unregistration run in inherited methods; onGCMRegistered refreshes the
        // ID field afterwards.
        findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                registerClient();

            }
        });

        findViewById(R.id.btnUnRegister).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UnRegistration();

            }
        });


    }

    @Override
    public void onGCMRegistered() {
        String stt = "";
        ((EditText) findViewById(R.id.editRID)).setText("Status=" + stt + ", Register ID=" + gcmGetRegisterationId());
    }

    /**
     * Views hidden at the start of the entry animation and then revealed one at a time in this
     * order.
     */
    int[] animateIdList = new int[]{R.id.editUserID, R.id.spinnerServer, R.id.editGenericUrl, R.id.btnCreateToken, R.id.editToken, R.id.editURL, R.id.groupBottomButton, R.id.endSeparator};

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, so returning to the screen hides and replays the whole form.
        startAnimate();

    }

    int animationIndex;

    /**
     * Hides the side ribbons and every listed view, then scales in the front ribbon. Only when
     * that finishes do the side ribbons start, together with the first form view.
     */
    private void startAnimate() {
        findViewById(R.id.ribbon_bg_left).setVisibility(View.GONE);
        findViewById(R.id.ribbon_bg_right).setVisibility(View.GONE);

        for (int i = 0; i < animateIdList.length; i++) {
            findViewById(animateIdList[i]).setVisibility(View.GONE);
        }
        Utils.loadAnimation(findViewById(R.id.ribbon_fg1), R.anim.scale_center_in, 0, 0.5f, new AnywhereAnimationListener.AnywhereAnimationEvent() {

            @Override
            public void onFinish(View v) {
                Utils.loadAnimation(findViewById(R.id.ribbon_bg_left), R.anim.scale_left_in, 0, 0.3f, null);
                Utils.loadAnimation(findViewById(R.id.ribbon_bg_right), R.anim.scale_right_in, 0, 0.3f, null);
                animationIndex = 0;
                nextAnimate();
            }
        });
    }

    /**
     * Reveals animateIdList[animationIndex] and moves the index on. The next call comes from that
     * animation's finish callback, so views appear one after another and the chain stops once the
     * index reaches the list length.
     */
    private void nextAnimate() {
        if (animationIndex < animateIdList.length) {
            Utils.loadAnimation(findViewById(animateIdList[animationIndex++]), R.anim.push_bottom_fadein_noscale, 0, 0.2f, new AnywhereAnimationListener.AnywhereAnimationEvent() {

                @Override
                public void onFinish(View v) {
                    nextAnimate();

                }
            });
        }
    }

    @Override
    public void onAnywhereComplete(AnywhereConnect.Result result) {
        // Only create_token results are handled; results with any other tag are ignored.
        if (result.urlTag.equalsIgnoreCase("create_token")) {
            if (result.status == 200) {
                JSONWrapper data = JSONWrapper.createWithString(result.handle.getResult());
                // The access token is URL-decoded before it is shown; for example, abc%3D becomes
                // abc=.
                String token = URLDecoder.decode(data.getString("access_token"));
                ((EditText) findViewById(R.id.editToken)).setText(token);

            } else {
                // A failed token request shows the server's description in the user's general
                // language.
                Utils.showDialog(this, getString(R.string.app_name), result.description.getText(ShareData.getSetting().getGeneralLanguage()), 1);

            }
        }

    }

}
