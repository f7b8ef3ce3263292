/*
 * Starts MainActivity under Robolectric and checks that the bridge's web view is a VueWebTawzii
 * whose parent holds exactly one more child, hidden as GONE.
 */
package com.talveren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void demarrageMontreVueWebTawziiEtPastilleCachee() {
    MainActivity activite = Robolectric.setupActivity(MainActivity.class);
    WebView web = activite.getBridge().getWebView();
    assertTrue(web instanceof VueWebTawzii);
    ViewGroup parent = (ViewGroup) web.getParent();
    assertEquals(2, parent.getChildCount());
    // Index 1 is the child that TirerPourActualiserTest drives as pastille, so it starts hidden
    // before any touch.
    assertEquals(View.GONE, parent.getChildAt(1).getVisibility());
  }
}
