/*
 * Drives TirerPourActualiser with synthetic touches on the activity's web view at xhdpi, where
 * density is 2. Each ACTION_DOWN evaluates a query, and the test supplies the page's reply by hand
 * (oui, non, doux or recharge). That reply decides whether later moves are consumed, and how long
 * the pastille lingers after a release evaluates __tawziiRafraichir.
 */
package com.talveren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class TirerPourActualiserTest {

  private WebView web;
  private View pastille;
  private int glissement;

  @Before
  public void demarrer() {
    MainActivity activite = Robolectric.setupActivity(MainActivity.class);
    web = activite.getBridge().getWebView();
    pastille = ((ViewGroup) web.getParent()).getChildAt(1);
    glissement = ViewConfiguration.get(activite).getScaledTouchSlop();
  }

  private boolean toucher(int action, float y) {
    // The return value is whether dispatch reported the event consumed, which is how the tests see
    // that the pull was taken from the web view.
    return web.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
  }

  private void repondre(String reponse) {
    // evaluateJavascript hands string results back as JSON, hence the double quotes added around
    // the reply.
    shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + reponse + "\"");
  }

  /** Doigt posé en haut (y = 40), réponse de la page, tirage de `distance` px au-delà de la tolérance. */
  private boolean tirer(String reponse, float distance) {
    toucher(MotionEvent.ACTION_DOWN, 40);
    repondre(reponse);
    return toucher(MotionEvent.ACTION_MOVE, 40 + glissement + distance);
  }

  private boolean rafraichi() {
    String script = shadowOf(web).getLastEvaluatedJavascript();
    // Each later evaluation, such as the next DOWN query, replaces it, so this reflects only the
    // latest script.
    return script != null && script.contains("__tawziiRafraichir");
  }

  private void attendre(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  @Test
  public void tirerPuisLacherActualiseLaPage() {
    // toucher always uses x = 100, so this DOWN at y = 40 reaches the page as (50, 20).
    toucher(MotionEvent.ACTION_DOWN, 40);
    // Point du toucher en pixels CSS (densité 2).
    assertTrue(shadowOf(web).getLastEvaluatedJavascript().endsWith("(50.000000,20.000000)"));
    repondre("oui");
    assertTrue(toucher(MotionEvent.ACTION_MOVE, 40 + glissement + 100));
    assertEquals(View.VISIBLE, pastille.getVisibility());
    assertEquals((((View) web.getParent()).getWidth() - 80) / 2f, pastille.getTranslationX(), 0.01f);
    // The top follows half the pull minus 80: 100 / 2 - 80 = -30, so only part of the pastille
    // shows.
    assertEquals(50 - 80, pastille.getTranslationY(), 0.01f);
    assertTrue(toucher(MotionEvent.ACTION_MOVE, 40 + glissement + 320));
    assertTrue(toucher(MotionEvent.ACTION_UP, 40 + glissement + 320));
    assertTrue(rafraichi());
    repondre("doux");
    // With doux the pastille is still shown at 899 ms and is gone by 1199 ms.
    attendre(899);
    assertEquals(View.VISIBLE, pastille.getVisibility());
    attendre(300);
    assertEquals(View.GONE, pastille.getVisibility());
  }

  @Test
  public void pageDefileeOuRefusLaisseLeGesteALaWebView() {
    // While the page is scrolled, DOWN evaluates nothing and the pull is left to the web view.
    web.scrollTo(0, 50);
    toucher(MotionEvent.ACTION_DOWN, 40);
    assertNull(shadowOf(web).getLastEvaluatedJavascript());
    assertFalse(toucher(MotionEvent.ACTION_MOVE, 40 + glissement + 320));
    web.scrollTo(0, 0);
    assertFalse(tirer("non", 320));
    assertEquals(View.GONE, pastille.getVisibility());
  }

  @Test
  public void tirageCourtOuAnnuleCacheLaPastilleSansActualiser() {
    assertTrue(tirer("oui", 300));
    assertTrue(toucher(MotionEvent.ACTION_UP, 40 + glissement + 300));
    assertTrue(tirer("oui", 320));
    // Nouveau tirage pendant l'animation de masquage : elle ne doit plus cacher la pastille.
    attendre(300);
    assertEquals(View.VISIBLE, pastille.getVisibility());
    assertEquals(160 - 80, pastille.getTranslationY(), 0.01f);
    assertTrue(toucher(MotionEvent.ACTION_CANCEL, 40 + glissement + 320));
    attendre(300);
    // The last script is tirer's DOWN query, so CANCEL evaluated nothing.
    assertFalse(rafraichi());
    assertEquals(View.GONE, pastille.getVisibility());
  }

  @Test
  public void rechargeAttendPlusLongtempsEtBloqueUnNouveauTirage() {
    tirer("oui", 320);
    toucher(MotionEvent.ACTION_UP, 40 + glissement + 320);
    repondre("recharge");
    toucher(MotionEvent.ACTION_DOWN, 40);
    // The move is refused, and because no query was sent the refresh script stays last.
    assertFalse(toucher(MotionEvent.ACTION_MOVE, 40 + glissement + 320));
    assertTrue(rafraichi());
    // recharge holds the pastille longer: it is shown at 1399 ms and gone by 1699 ms.
    attendre(1399);
    assertEquals(View.VISIBLE, pastille.getVisibility());
    attendre(300);
    assertEquals(View.GONE, pastille.getVisibility());
    toucher(MotionEvent.ACTION_DOWN, 40);
    // Once the pastille is hidden, DOWN queries the page again and replaces the refresh script.
    assertFalse(rafraichi());
  }
}
