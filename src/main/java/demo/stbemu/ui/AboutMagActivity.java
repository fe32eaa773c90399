/*
 * Shows an about screen with the app version, the device MAC and an expiry date read through app2.
 */
package demo.stbemu.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lintv.R;

import demo.Xtv;

public class AboutMagActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_mag);

        String mac = ByWebViewActivity.app2.readMacMag();
        // An empty stored MAC is replaced with the value from getMacAddress before it is shown.
        if (mac.isEmpty()) {
            mac = ByWebViewActivity.app2.getMacAddress();
        }

        TextView appVersion = findViewById(R.id.appVersion);
        TextView macId = findViewById(R.id.macId);
        TextView expireDate = findViewById(R.id.expireDate);

        appVersion.setText(Xtv.AppVersionAboutMag);
        macId.setText(mac);
        expireDate.setText(ByWebViewActivity.app2.readExpireDateMag());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
