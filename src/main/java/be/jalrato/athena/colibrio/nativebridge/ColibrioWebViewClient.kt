package be.jalrato.athena.colibrio.nativebridge

import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Handles WebView operations
 */
class ColibrioWebViewClient : WebViewClient() {
    /**
     * Prevent links from being opened by the WebView by default.
     * We only allow blob:-urls to be loaded.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean = url != null && !url.startsWith("blob:")
}
