// Remplaçant de la classe BridgeActivity de Capacitor, qui ne peut pas être construite ici :
// affiche capacitor_bridge_layout_main et fait le Bridge de sa vue « webview ».
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

public class BridgeActivity extends Activity {

  private Bridge bridge;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.capacitor_bridge_layout_main);
    // Loads no page or plugins, unlike Capacitor's BridgeActivity.
    bridge = new Bridge(findViewById(R.id.webview));
  }

  public Bridge getBridge() {
    return bridge;
  }
}
