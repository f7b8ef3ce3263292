/*
 * Hands the bridge's web view, built by super.onCreate, to a new TirerPourActualiser.
 */
package com.talveren.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    new TirerPourActualiser(getBridge().getWebView());
  }
}
