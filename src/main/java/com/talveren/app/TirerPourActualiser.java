package com.talveren.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.Locale;

/**
 * « Tirer-pour-actualiser » posé sur la WebView.
 *
 * On n'intercepte le geste QUE si la vue était déjà en haut de page AU MOMENT DU
 * PREMIER DOIGT posé. Garde : si l'utilisateur fait défiler puis tire, l'origine
 * du geste n'est plus au haut de page → on ne fait rien.
 */
final class TirerPourActualiser {

  private static final String RAFRAICHIR =
      "(function(){if(window.__tawziiRafraichir){window.__tawziiRafraichir();return 'doux';}"
      + "location.reload();return 'recharge';})()";

  // Double-contrôle « haut de page » envoyé à la page quand le doigt se pose
  // (dialogues, carte et conteneurs défilés excluent le geste).
  private static final String TEST_ZONE =
      "(function(x,y){var e=document.elementFromPoint(x,y);"
      + "for(;e&&e!==document.documentElement;e=e.parentElement){"
      + "if(e.closest&&e.closest('[role=dialog],.leaflet-container,[data-sans-actualiser]'))return 'non';"
      + "var s=getComputedStyle(e).overflowY;"
      + "if((s==='auto'||s==='scroll')&&e.scrollHeight>e.clientHeight&&e.scrollTop>0)return 'non';}"
      + "return window.scrollY>0?'non':'oui';})(%f,%f)";

  private final WebView web;
  private final float densite;
  private final int seuil;      // distance de tirage pour déclencher (px)
  private final int repos;      // position de la pastille pendant le rafraîchissement (px)
  private final int glissement; // tolérance avant de commencer le tirage (px)
  private final FrameLayout pastille;

  private float departY;
  private boolean arme;      // origine du geste possible (haut de page)
  private boolean permis;    // OK du double-contrôle JS reçu
  private boolean tire;      // on a consommé le geste en actualisation
  private boolean enCours;   // rafraîchissement en cours
  private ValueAnimator animation; // dernière animation de la pastille

  TirerPourActualiser(WebView web) {
    this.web = web;
    this.densite = web.getResources().getDisplayMetrics().density;
    this.seuil = dp(80);
    this.repos = dp(72);
    this.glissement = ViewConfiguration.get(web.getContext()).getScaledTouchSlop();

    pastille = new FrameLayout(web.getContext());
    GradientDrawable rond = new GradientDrawable();
    rond.setShape(GradientDrawable.OVAL);
    rond.setColor(Color.WHITE);
    pastille.setBackground(rond);
    pastille.setElevation(dp(6));
    ProgressBar tournant = new ProgressBar(web.getContext());
    tournant.setIndeterminate(true);
    tournant.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor("#1E40AF")));
    pastille.addView(tournant, new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.CENTER));
    pastille.setVisibility(View.GONE);

    ((ViewGroup) web.getParent()).addView(pastille, new ViewGroup.LayoutParams(dp(40), dp(40)));
    web.setOnTouchListener(this::toucher);
  }

  private int dp(int v) {
    return Math.round(v * densite);
  }

  /** Filtre tous les événements tactiles de la vue. Renvoie true pour « manger » le geste. */
  private boolean toucher(View v, MotionEvent e) {
    switch (e.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        departY = e.getY();
        tire = false;
        // A new pull is refused while a refresh is running; enCours is cleared only when the hide
        // animation ends.
        arme = !enCours && web.getScrollY() == 0; // uniquement si en haut de page à l'origine
        permis = false;
        if (arme) {
          // Touch coordinates are divided by density to convert physical pixels into the units the
          // page script expects.
          float cx = e.getX() / densite;
          float cy = e.getY() / densite;
          // The reply is asynchronous, so permis stays false until it arrives and any moves made
          // before then go to the WebView.
          web.evaluateJavascript(String.format(Locale.ROOT, TEST_ZONE, cx, cy),
              res -> permis = "\"oui\"".equals(res));
        }
        return false; // ne consomme rien pour l'instant (les taps normaux passent)

      case MotionEvent.ACTION_MOVE:
        if (!arme || !permis || e.getPointerCount() > 1) return false;
        float dy = e.getY() - departY;
        if (!tire) {
          // Within the touch slop nothing happens; moving up past the slop disarms the whole
          // gesture.
          if (dy < glissement) {
            // Le doigt remonte : ce n'est plus un tirage, on laisse la WebView gérer le reste.
            if (dy < -glissement) arme = false;
            return false;
          }
          tire = true;
          // The WebView gets a single cancel, because tire stays true for the rest of the gesture.
          MotionEvent annule = MotionEvent.obtain(e);
          annule.setAction(MotionEvent.ACTION_CANCEL);
          web.onTouchEvent(annule); // annule le geste côté WebView
          annule.recycle();
          afficher();
        }
        float efficace = Math.max(0, dy - glissement);
        // Half the finger distance past the slop, capped at 1.5 × seuil; with dy = slop + 100 px
        // the badge moves 50 px.
        float translation = Math.min(efficace * 0.5f, seuil * 1.5f); // résistance élastique
        placer(translation);
        pastille.setRotation(translation * 2f);
        // The badge is fully opaque once the translation reaches seuil.
        pastille.setAlpha(Math.min(1f, translation / seuil));
        return true;

      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (!tire) return false;
        // Adding dp(40) undoes the offset from placer, so the finger must travel about 2 × seuil
        // past the slop; a CANCEL never triggers a refresh.
        boolean declenche = pastille.getTranslationY() + dp(40) >= seuil
            && e.getActionMasked() == MotionEvent.ACTION_UP;
        tire = false;
        arme = false;
        if (declenche) actualiser(); else cacher();
        return true;

      default:
        return false;
    }
  }

  private void afficher() {
    // Un masquage encore en cours (tirage court) est arrêté : il ne cache plus ce nouveau tirage.
    if (animation != null) {
      animation.removeAllListeners();
      animation.cancel();
    }
    View parent = (View) pastille.getParent();
    // The badge is centred using the parent's width as measured when the pull starts.
    pastille.setTranslationX((parent.getWidth() - dp(40)) / 2f);
    placer(0);
    pastille.setVisibility(View.VISIBLE);
  }

  private void placer(float translationY) {
    // Décale d'une hauteur de pastille : à 0 elle est juste au-dessus du bord haut.
    pastille.setTranslationY(translationY - dp(40));
  }

  private void actualiser() {
    enCours = true;
    // Subtracting dp(40) matches the offset that placer applies.
    animer(pastille.getTranslationY(), repos - dp(40), null);
    pastille.setAlpha(1f);
    web.evaluateJavascript(RAFRAICHIR, res -> {
      // Délai plus court pour le rafraîchissement doux que pour un rechargement complet.
      long delai = "\"doux\"".equals(res) ? 900 : 1400;
      web.postDelayed(this::cacher, delai);
    });
  }

  private void cacher() {
    // The badge moves fully above the top edge before it is hidden.
    animer(pastille.getTranslationY(), -dp(48), () -> {
      pastille.setVisibility(View.GONE);
      enCours = false;
    });
  }

  private void animer(float de, float a, Runnable fin) {
    ValueAnimator an = ValueAnimator.ofFloat(de, a);
    an.setDuration(200);
    an.addUpdateListener(u -> pastille.setTranslationY((float) u.getAnimatedValue()));
    if (fin != null) {
      an.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          fin.run();
        }
      });
    }
    animation = an;
    an.start();
  }
}
