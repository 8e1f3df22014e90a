/*
 * Shows the tutorial layout; its next button starts ChooseLockPattern and finishes the tutorial.
 */
package com.rennotor.android.mocallconfirm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Explains patterns before the first one is chosen. Next opens ChooseLockPattern in its place.
 */
public class ChooseLockPatternTutorial extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_lock_pattern_tutorial);
        findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(ChooseLockPatternTutorial.this, ChooseLockPattern.class));
                // Finishing takes the tutorial off the back stack, so backing out of the chooser
                // skips it.
                finish();
            }
        });
    }

}
