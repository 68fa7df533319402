/*
 * One shared listener that does nothing, attached by SessionManager to the Google sign-out task so
 * that no result is needed.
 */
package com.ralnovia.android.utils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Ignores the result of the Google sign-out
 */
final class LogoutCompleteListener implements OnCompleteListener<Void> {
  @Override
  public final void onComplete(Task<Void> it) {
  }
  public static final LogoutCompleteListener instance = new LogoutCompleteListener();
}
