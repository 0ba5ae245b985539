package qr.code.reader.barcode.scanner.qrcodeScanner

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import java.net.URLEncoder

class BrowserActivity : AppCompatActivity() {

    /**
     * With "isLink" true the "url" extra is opened as a link, with "http://" added when it has no
     * scheme. Otherwise the text is searched for on the web.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browser)

        findViewById<ImageView>(R.id.backArrow).setOnClickListener { finish() }

        val isLink = intent.getBooleanExtra("isLink", false)
        val text = intent.getStringExtra("url") ?: ""

        val url = if (isLink) {
            if (text.startsWith("http://", true) || text.startsWith("https://", true)) {
                text
            } else {
                "http://$text"
            }
        } else {
            "https://www.google.com/search?q=" + URLEncoder.encode(text, "UTF-8")
        }

        findViewById<TextView>(R.id.toolbarTitle).text = url

        // Links followed inside the page stay in this WebView.
        val webView = findViewById<WebView>(R.id.webView)
        webView.webViewClient = WebViewClient()
        webView.loadUrl(url)
    }
}
