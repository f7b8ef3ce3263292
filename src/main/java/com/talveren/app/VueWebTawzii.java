package com.talveren.app;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.getcapacitor.CapacitorWebView;

/**
 * WebView qui ignore une perte de focus de fenêtre survenue alors que la vue a le
 * focus et que le clavier est ouvert, ainsi que le retour de focus qui la suit.
 * Les autres changements de focus sont transmis normalement, de sorte qu'un vrai
 * tap ailleurs (clavier masqué) laisse le clavier se fermer.
 */
public class VueWebTawzii extends CapacitorWebView {

  private boolean perteTaire = false;

  public VueWebTawzii(Context contexte, AttributeSet attributs) {
    super(contexte, attributs);
  }

  private boolean clavierVisible() {
    WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(this);
    return insets != null
        && insets.isVisible(WindowInsetsCompat.Type.ime());
  }

  @Override
  public void onWindowFocusChanged(boolean aLeFocus) {
    // A focus loss while the view has focus and the keyboard is open is ignored, and only the next
    // focus gain is ignored with it.
    if (!aLeFocus && hasFocus() && clavierVisible()) {
      perteTaire = true; // perte de focus avec clavier ouvert : ignorée
      return;
    }
    if (aLeFocus && perteTaire) {
      perteTaire = false; // retour de focus correspondant : ignoré aussi
      return;
    }
    // Any other change clears the pending flag so that later events are passed on.
    perteTaire = false;
    super.onWindowFocusChanged(aLeFocus);
  }
}
