package com.quabevia.gpyj.ui.my;

import android.os.Bundle;
import android.widget.TextView;

import com.quabevia.gpyj.R;
import com.quabevia.gpyj.ui.BaseActivity;

/**
 * Shows the agreement text passed in EXTRA_AGREEMENT.
 */
public class AgreementActivity extends BaseActivity {

    public static final String EXTRA_AGREEMENT = "agreement";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement);
        ((TextView) findViewById(R.id.title)).setText("协议");
        ((TextView) findViewById(R.id.agreement_text)).setText(getIntent().getStringExtra(EXTRA_AGREEMENT));
        findViewById(R.id.to_back).setOnClickListener(v -> closeActivity());
    }
}
