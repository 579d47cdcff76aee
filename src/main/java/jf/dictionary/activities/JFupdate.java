/*
 * Shows the update layout and connects its box, store and close buttons. Each button gets its own
 * listener class, which receives this activity.
 */
package jf.dictionary.activities;

import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import jf.dictionary.R;

public class JFupdate extends androidx.appcompat.app.AppCompatActivity {
    Button boxButton;
    Button storeButton;
    ImageButton closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update);
        boxButton = findViewById(R.id.box);
        storeButton = findViewById(R.id.store);
        closeButton = findViewById(R.id.close);
        boxButton.setOnClickListener(new BoxClickListener(this));
        storeButton.setOnClickListener(new StoreClickListener(this));
        closeButton.setOnClickListener(new CloseClickListener(this));
    }
}
