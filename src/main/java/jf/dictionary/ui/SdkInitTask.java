package jf.dictionary.ui;

/** Runs one of JFapplication's SDK initializations: 0 for Mobile Ads, anything else for Audience Network. */
public final class SdkInitTask implements Runnable {
    public final int task;
    public final JFapplication application;

    public SdkInitTask(JFapplication app, int task) { this.task = task; this.application = app; }

    @Override
    public final void run() {
        // Any task other than 0 runs the Audience Network initialization.
        switch (task) {
            case 0:
                application.initAdsSdk();
                return;
            default:
                application.initAudienceNetwork();
                return;
        }
    }
}
