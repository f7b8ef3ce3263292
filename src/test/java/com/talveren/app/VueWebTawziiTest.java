/*
 * Checks that a window focus loss does not reach VueWebTawzii while the keyboard insets are
 * visible, and that it does once they are hidden.
 */
package com.talveren.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.InsetsController;
import android.view.InsetsSource;
import android.view.InsetsState;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class VueWebTawziiTest {

  private WebView web;

  private void clavier(boolean visible) {
    InsetsController controleur = web.getViewRootImpl().getInsetsController();
    // Copies the controller state, sets the IME source's visibility and feeds the state back so
    // the view root sees the keyboard change; idle runs the callbacks.
    InsetsState etat = new InsetsState(controleur.getState(), true);
    etat.getOrCreateSource(InsetsSource.ID_IME, WindowInsets.Type.ime()).setVisible(visible);
    controleur.onStateChanged(etat);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Change le focus de fenêtre et dit s'il a atteint la WebView (une perte efface l'état pressé). */
  private boolean transmis(boolean aLeFocus) {
    web.setPressed(true);
    ((ShadowViewRootImpl) Shadow.extract(web.getViewRootImpl())).callWindowFocusChanged(aLeFocus);
    shadowOf(Looper.getMainLooper()).idle();
    // Only a delivered loss clears pressed, so the result for a focus gain means nothing and goes
    // unchecked.
    return !web.isPressed();
  }

  @Test
  public void clavierOuvertResteOuvertQuandLaFenetrePerdLeFocus() {
    web = Robolectric.setupActivity(MainActivity.class).getBridge().getWebView();
    // Focuses the web view through View's private handleFocusGainInternal, with FOCUS_DOWN and no
    // rect, before the keyboard appears.
    ReflectionHelpers.callInstanceMethod(View.class, web, "handleFocusGainInternal",
        ClassParameter.from(int.class, View.FOCUS_DOWN), ClassParameter.from(Rect.class, null));
    clavier(true);
    assertFalse(transmis(false));
    // Gives focus back so that the final loss is a fresh change.
    transmis(true);
    clavier(false);
    assertTrue(transmis(false));
  }
}
