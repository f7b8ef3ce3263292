// Remplaçant de la classe CapacitorWebView de Capacitor, qui ne peut pas être construite ici.
package com.getcapacitor;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Unlike Capacitor's, overrides no input handling.
 */
public class CapacitorWebView extends WebView {

  public CapacitorWebView(Context contexte, AttributeSet attributs) {
    super(contexte, attributs);
  }
}
