/*
 * Shows the text passed in the "text" intent extra, with a back button that closes the screen.
 * onCreate sets the layout, fills the text view and then applies an immersive bar style.
 */
package com.yy.dorlania.qrcode.qrscan;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yy.dorlania.R;
import com.yy.luoxi.framework.app.BaseActivity;
import com.yy.mobile.framework.immersion.ImmersionBar;

public class QrResultActivity extends BaseActivity {

    TextView resultText;

    private void setupImmersionBar() {
        // Makes the status bar transparent with light icons, lets content draw under it, and hides
        // the navigation bar.
        ImmersionBar.with(this).fitsSystemWindows(false).statusBarAlpha(0.0f).statusBarColor(android.R.color.transparent).statusBarDarkFont(false).navigationBarAlpha(1f).hideNavigationBar(true).init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_result);
        resultText = findViewById(R.id.qr_result_text);
        resultText.setText(getIntent().getStringExtra("text"));
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setupImmersionBar();
    }
}
