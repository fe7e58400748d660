package com.yy.dorlania.qrcode.qrscan;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yy.dorlania.R;
import com.yy.luoxi.framework.app.BaseActivity;
import com.yy.mobile.framework.immersion.ImmersionBar;

/**
 * Shows the text from the "text" extra, with a back button that closes the screen.
 */
public class QrResultActivity extends BaseActivity {

    TextView resultText;

    private void setupImmersionBar() {
        ImmersionBar.Q1(this).D(false).d1(0.0f).e1(android.R.color.transparent).r1(false).t0(1f).G0(true).g0();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_result);
        resultText = findViewById(R.id.qr_result_text);
        // A missing extra gives null, which the TextView shows as empty text.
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
