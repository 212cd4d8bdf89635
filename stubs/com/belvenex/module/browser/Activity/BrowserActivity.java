// Stand-in for the app maker's browser module (not served): a plain screen with an address field
// and a WebView, built in code. It opens empty; "go" on the keyboard loads the typed address,
// with https:// added when it has no scheme.
package com.belvenex.module.browser.Activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

public class BrowserActivity extends AppCompatActivity {

    public EditText addressEditText;
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addressEditText = new EditText(this);
        addressEditText.setSingleLine(true);
        addressEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        addressEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
        addressEditText.setHint("https://");
        addressEditText.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_GO)
                return false;
            String address = addressEditText.getText().toString().trim();
            if (!address.isEmpty())
                webView.loadUrl(address.contains("://") ? address : "https://" + address);
            return true;
        });

        webView = new WebView(this);
        // Links open here instead of in another browser.
        webView.setWebViewClient(new WebViewClient());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(addressEditText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }
}
