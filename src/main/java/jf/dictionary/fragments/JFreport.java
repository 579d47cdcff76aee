/*
 * Collects a feedback subject and message from the user and sends them either to an email client
 * or to WhatsApp. onCreateView binds the two input layouts and their fields, gives each field a
 * watcher that clears its layout's error once the text changes, colors both buttons with the
 * theme's primary color and its contrast color, and attaches the click listeners. The two static
 * handlers trim both fields into the subject and message fields and check the subject first, then
 * the message. When both are filled, they either open an email chooser with device details
 * appended, or open WhatsApp and then clear the inputs.
 */
package jf.dictionary.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import jf.dictionary.R;
import jf.dictionary.ui.FontCache;
import jf.dictionary.ui.ThemeManager;

public class JFreport extends Fragment {

    Button btnSend, btnWhatsApp;
    /**
     * Each click handler overwrites these with the trimmed field text. Only the handler that just
     * set them reads them.
     */
    String subject, message;
    TextInputLayout fSubjectLayout, fMessageLayout;
    EditText edtSubject, edtMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report, container, false);

        fSubjectLayout = view.findViewById(R.id.wrapperSubject);
        fMessageLayout = view.findViewById(R.id.wrapperFeeds);

        //For clearing edit text errors

        edtSubject = view.findViewById(R.id.editS);
        // An error set by a click handler stays visible until the user edits that same field,
        // because the watcher only acts in afterTextChanged.
        edtSubject.addTextChangedListener(new MyTextWatcher(edtSubject));

        edtMessage = view.findViewById(R.id.editMsg);
        edtMessage.addTextChangedListener(new MyTextWatcher(edtMessage));

        //For sending mail and WhatsApp messages
        btnSend = view.findViewById(R.id.btnSendFeed);
        btnWhatsApp = view.findViewById(R.id.btnWhatsApp);
        
        FontCache.applyFontAwesome(btnSend, requireContext());
        FontCache.applyFontAwesome(btnWhatsApp, requireContext());
        
        // Apply theme colors
        ThemeManager themeManager = new ThemeManager(requireContext());
        int primaryColor = themeManager.getPrimaryColor();
        int contrastColor = ThemeManager.getContrastColor(primaryColor);
        
        // Apply colors to buttons
        btnSend.setBackgroundColor(primaryColor);
        btnSend.setTextColor(contrastColor);
        btnWhatsApp.setBackgroundColor(primaryColor);
        btnWhatsApp.setTextColor(contrastColor);
        
        btnSend.setOnClickListener(new JFreportClickRouter(this, 0));
        
        btnWhatsApp.setOnClickListener(new JFreportClickRouter(this, 1));

        return view;
    }

    /**
     * Static, so it reaches the views through the fragment passed in. If both fields are empty,
     * only the subject error shows; the message error appears on a later click once the subject is
     * filled. The inputs are left as they are after the chooser opens.
     */
    static void onSendClick(JFreport report, View v) {
        // get the entered information
        report.subject = report.edtSubject.getText().toString().trim();
        report.message = report.edtMessage.getText().toString().trim();

        String osV = Build.VERSION.RELEASE;
        String osAPI = Integer.toString(Build.VERSION.SDK_INT);
        String model = Build.MODEL;
        String phone = Build.DEVICE;
        String appVersion = "JF 10.0 (86)";
        
        // Built before validation, so it is computed even when validation fails. For example,
        // release "14" with SDK 34 gives the line "OS API Level: 14 (34)".
        String deviceInfo = "\n----------\n Debug info:" + "\n • App Version: " + appVersion +
                "\n • OS API Level: " + osV + " (" + osAPI + ")" + "\n • Device: " + phone +
                "/" + model;

        // check condition
        if (report.subject.isEmpty()) {
            report.fSubjectLayout.setErrorEnabled(true);
            report.fSubjectLayout.setError("Please enter subject.");
        } else if (report.message.isEmpty()) {
            report.fMessageLayout.setErrorEnabled(true);
            report.fMessageLayout.setError("Please enter your message.");
        } else {
            // If all are entered correctly then send mail

            Intent intent = new Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", "support@app.example", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, report.subject);
            intent.putExtra(Intent.EXTRA_TEXT, report.message + deviceInfo);
            report.startActivity(Intent.createChooser(intent, report.getString(R.string.select_email_client)));
        }
    }

    static void onWhatsAppClick(JFreport report, View v) {
        // get the entered information
        report.subject = report.edtSubject.getText().toString().trim();
        report.message = report.edtMessage.getText().toString().trim();

        // Check condition
        if (report.subject.isEmpty()) {
            report.fSubjectLayout.setErrorEnabled(true);
            report.fSubjectLayout.setError("Please enter subject.");
        } else if (report.message.isEmpty()) {
            report.fMessageLayout.setErrorEnabled(true);
            report.fMessageLayout.setError("Please enter your message.");
        } else {
            // If all are entered correctly then send message on WhatsApp
            String number = "+15555550100"; // JF WhatsApp number
            // For example, subject "Typo" and message "Wrong word" become "Typo", a blank line,
            // then "Wrong word".
            String whatsAppMessage = report.subject + "\n\n" + report.message;
            
            // No debug info is added to the WhatsApp message
     
            // Send message on WhatsApp
            report.sendMessageOnWhatsApp(number, whatsAppMessage);
            
            // Clear the input fields
            report.edtSubject.setText("");
            report.edtMessage.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Set activity bar title when resuming
        requireActivity().setTitle(R.string.kitabpii);
    }

    /**
     * Inner, non-static class, so afterTextChanged can reach the fragment's two input layouts.
     */
    public class MyTextWatcher implements TextWatcher {

        private final View view;

        public MyTextWatcher(EditText text) {
            this((View) text);
        }

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Chooses the layout by the watched view's ID. A view with any other ID is ignored.
         * setErrorEnabled(false) also removes the error text.
         */
        public void afterTextChanged(Editable editable) {
            int id = view.getId();
            if (id == R.id.editS) {
                fSubjectLayout.setErrorEnabled(false);
            } else if (id == R.id.editMsg) {
                fMessageLayout.setErrorEnabled(false);
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed. That
     * exception is caught, so the method returns false instead of failing.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = requireContext().getPackageManager();
        try {
            if (pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES) != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    /**
     * The standard package is checked before the business package, so when both are installed the
     * standard one is used.
     */
    public void sendMessageOnWhatsApp(String number, String message) {
        if (isAppInstalled("com.whatsapp")) {
            openWhatsApp("com.whatsapp", number, message);
        } else if (isAppInstalled("com.whatsapp.w4b")) {
            openWhatsApp("com.whatsapp.w4b", number, message);
        } else {
            Toast.makeText(requireContext(), "WhatsApp is not installed", Toast.LENGTH_SHORT).show();
        }
    }

    private void openWhatsApp(String packageName, String number, String message) {
        Intent sendIntent = new Intent("android.intent.action.VIEW");
        // Uri.encode percent-escapes the message, so newlines, spaces and '&' stay inside the text
        // parameter. setPackage sends the VIEW intent to the chosen WhatsApp package rather than
        // to a browser.
        String url = "https://api.whatsapp.com/send?phone=" + number + "&text=" + Uri.encode(message);

        sendIntent.setPackage(packageName);
        sendIntent.setData(Uri.parse(url));
        startActivity(sendIntent);
    }

}
