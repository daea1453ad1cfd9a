/*
 * Defines screen states with no-op lifecycle and input hooks, and a StateStack that routes input
 * to the top state. push pauses the current top, appends the new state, shows it through the
 * subclass's showState and then calls its onCreate. pop removes and cleans up the top, then
 * resumes and shows whatever remains, or an EmptyState. Every routed call and transition adds a
 * text line to an in-memory log.
 */
package ui.edit.fragment;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

public abstract class UiState {
   private int top;
   private int right;
   private int bottom;
   private int left;

   public int getBottom() {
      return this.bottom;
   }

   public int getLeft() {
      return this.left;
   }

   public int getRight() {
      return this.right;
   }

   public int getTop() {
      return this.top;
   }

   public void onActionButtonClicked() {
   }

   public void onBackPressed() {
   }

   public void onCleanup() {
   }

   public void onCreate() {
   }

   public void onDestroy() {
   }

   public void onExtraActionButton2Clicked() {
   }

   public void onExtraActionButtonClicked() {
   }

   public void onPause() {
   }

   public void onResume() {
   }

   public void onScreenTouch() {
   }

   public void onUpButtonClicked() {
   }

   public abstract static class StateStack {
      /**
       * One entry per routed event or transition, built from each state's toString.
       */
      private final ArrayList log;
      private final Deque stack;

      public StateStack() {
         this.stack = (Deque)(new ArrayDeque());
         this.log = new ArrayList();
      }

      /**
       * getLast throws NoSuchElementException on an empty stack, so the routing methods throw
       * there before currentState's fallback is reached.
       */
      private final String describeTop() {
         Object top = this.stack.getLast();
         return ((UiState)top).toString();
      }

      // Falls back to an empty state when the stack is empty.
      public final UiState currentState() {
         UiState state = (UiState)this.stack.peekLast();
         // A new EmptyState is built on every call while the stack is empty, and its hooks do
         // nothing.
         return state == null ? (UiState)(new UiState.StateStack.EmptyState()) : state;
      }

      public final void onActionButtonClicked() {
         this.log.add(this.describeTop() + ": onActionButtonClicked");
         this.currentState().onActionButtonClicked();
      }

      public final void onBackPressed() {
         this.log.add(this.describeTop() + ": onBackPressed");
         this.currentState().onBackPressed();
      }

      public final void onExtraActionButton2Clicked() {
         this.log.add(this.describeTop() + ": onExtraActionButton2Clicked");
         this.currentState().onExtraActionButton2Clicked();
      }

      public final void onExtraActionButtonClicked() {
         this.log.add(this.describeTop() + ": onExtraActionButtonClicked");
         this.currentState().onExtraActionButtonClicked();
      }

      public final void onScreenTouch() {
         this.log.add(this.describeTop() + ": onScreenTouch");
         this.currentState().onScreenTouch();
      }

      public final void onUpButtonClicked() {
         this.log.add(this.describeTop() + ": onUpButtonClicked");
         this.currentState().onUpButtonClicked();
      }

      public final void pop() {
         // pollLast gives null on an empty stack, so cleanup is skipped but an EmptyState is still
         // resumed and shown.
         UiState removed = (UiState)this.stack.pollLast();
         if (removed != null) {
            removed.onCleanup();
            this.log.add(removed + ": onCleanup");
         }

         UiState current = this.currentState();
         current.onResume();
         this.log.add(current + ": onResume");
         this.showState(current);
         this.log.add(current + ": onStateChanged");
      }

      public final void push(UiState state) {
         Intrinsics.checkNotNullParameter(state, "state");
         // On an empty stack, onPause goes to a throwaway EmptyState, and the log line calls
         // currentState again.
         this.currentState().onPause();
         this.log.add(this.currentState() + ": onPause");
         this.stack.add(state);
         this.log.add(state + ": add");
         // The state is already on the stack and shown before its onCreate runs, so showState sees
         // it uncreated.
         this.showState(state);
         this.log.add(state + ": onStateChanged");
         state.onCreate();
         this.log.add(state + ": onCreate");
      }

      public abstract void showState(UiState state);

      public static final class EmptyState extends UiState {
         EmptyState() {
         }
      }
   }
}
