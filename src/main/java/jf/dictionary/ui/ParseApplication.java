/*
 * Sets up Parse once, when the application starts. It then saves the current installation in the
 * background.
 */
package jf.dictionary.ui;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseInstallation;

public class ParseApplication extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
    Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
    ParseInstallation.getCurrentInstallation().saveInBackground();
  }
}
