/*
 * Shows the full-screen guide layout and, on its start button, opens WelcomeActivity and closes
 * itself.
 */
package com.lorbemex.demogame;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * The guide: shown on the first run and from Welcome's guide button, it leads on to WelcomeActivity.
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_guide);
        findViewById(R.id.id_guide_start_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuideActivity.this, WelcomeActivity.class));
                // Finishing removes the guide from the back stack, so back from the welcome screen
                // does not return here.
                finish();
            }
        });
    }
}
