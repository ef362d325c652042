/*
 * A no-argument event callback, with NoOp as a shared instance whose onEvent does nothing.
 */
package com.calreren.sdk.infra;

public interface VoidAction {
   final class NoOp implements VoidAction {
      public static final NoOp INSTANCE = new NoOp();

      @Override
      public final void onEvent() {
      }
   }

   void onEvent();
}
