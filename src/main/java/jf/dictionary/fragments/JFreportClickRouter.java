/*
 * Click listener for a JFreport: mode 0 forwards the report and clicked view to
 * JFreport.onSendClick, and every other mode goes to the other JFreport handler.
 */
package jf.dictionary.fragments;

import android.view.View;

public final class JFreportClickRouter implements View.OnClickListener {
    public final JFreport report;

    public final int mode;

    public JFreportClickRouter(JFreport report, int mode) {
        this.mode = mode;
        this.report = report;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                JFreport.onSendClick(this.report, view);
                return;
        }
        JFreport.onWhatsAppClick(this.report, view);
    }
}
