// Stands in for Google Cast's CastContext (com.google.android.gms.cast.framework): one shared context
// with no device until the host (the start's script or a test) reports one through setHostCastState.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class CastContext {
  private static CastContext sharedInstance;

  private final List<CastStateListener> castStateListeners = new ArrayList<>();
  private final SessionManager sessionManager = new SessionManager();
  private int castState = CastState.NO_DEVICES_AVAILABLE;

  private CastContext() {
  }

  /**
   * The context is ignored and a bare instance is made, whereas the Cast SDK builds its context
   * from the app's declared options provider.
   */
  public static synchronized CastContext getSharedInstance(Context context) {
    if (sharedInstance == null) {
      sharedInstance = new CastContext();
    }
    return sharedInstance;
  }

  /**
   * Host-facing: a device becomes available (NOT_CONNECTED), is connecting (CONNECTING), connected
   * (CONNECTED, a session opens) or gone (NO_DEVICES_AVAILABLE). Listeners hear of it on the main thread.
   */
  public static void setHostCastState(int newState) {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      new Handler(Looper.getMainLooper()).post(() -> setHostCastState(newState));
      return;
    }
    CastContext context = getSharedInstance(null);
    if (context.castState == newState) {
      return;
    }
    context.castState = newState;
    // A session exists exactly while the state is CONNECTED; the Cast SDK also reports session
    // starts and ends to SessionManagerListeners, which this stub never calls.
    if (newState != CastState.CONNECTED) {
      context.sessionManager.currentSession = null;
    } else if (context.sessionManager.currentSession == null) {
      context.sessionManager.currentSession = new CastSession();
    }
    for (CastStateListener listener : new ArrayList<>(context.castStateListeners)) {
      listener.onCastStateChanged(newState);
    }
  }

  public void addCastStateListener(CastStateListener listener) {
    castStateListeners.add(listener);
  }

  public void removeCastStateListener(CastStateListener listener) {
    castStateListeners.remove(listener);
  }

  public int getCastState() {
    return castState;
  }

  public SessionManager getSessionManager() {
    return sessionManager;
  }
}
