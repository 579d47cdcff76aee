/*
 * Shows the intro screen reached after a fresh install or a version change. The logo slides in
 * with translate_top_to_center, and the intro text, version text and OK button all play splashin.
 * The button's click handling is passed to SplashClickListener along with this activity.
 */
package jf.dictionary.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jf.dictionary.R;

public class JFsplash extends Activity{

	
	
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jf_splash);
        Button splashButtonOk = findViewById(R.id.button);
        findViewById(R.id.sImage);
        ImageView splashgif2 = findViewById(R.id.logo);
        Animation translate = AnimationUtils.loadAnimation(JFsplash.this, R.anim.translate_top_to_center);
        splashgif2.startAnimation(translate);
        Animation an= AnimationUtils.loadAnimation(JFsplash.this,R.anim.splashin);
        TextView t = findViewById(R.id.introText);
        t.startAnimation(an);
        TextView tVersion = findViewById(R.id.introText2);
        // Fills the app_version string resource's placeholder with "4.3".
        tVersion.setText(getString(R.string.app_version, "4.3"));
        // Reuses the Animation object already running on the intro text, so both texts animate
        // together.
        tVersion.startAnimation(an);
        // Loads a separate splashin instance for the button rather than sharing the texts' object.
        splashButtonOk.startAnimation(AnimationUtils.loadAnimation(JFsplash.this,R.anim.splashin));
        splashButtonOk.setOnClickListener(new SplashClickListener(this));
    }

}
