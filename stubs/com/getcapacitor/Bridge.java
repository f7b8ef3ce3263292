// Remplaçant de la classe Bridge de Capacitor, qui ne peut pas être construite ici.
package com.getcapacitor;

import android.webkit.WebView;

public class Bridge {

  private final WebView webView;

  Bridge(WebView webView) {
    this.webView = webView;
  }

  public WebView getWebView() {
    return webView;
  }
}
