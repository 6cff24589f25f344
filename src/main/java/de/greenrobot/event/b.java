/*
 * Runs posts one after another on a single executor task: enqueue submits this runnable only while
 * the volatile flag c is false, and run drains queue until it stays empty. The flag is cleared
 * under the same lock enqueue takes, so a post is never left without a running task.
 */
package de.greenrobot.event;

import android.util.Log;

final class b implements Runnable {
   private final c_2 eventBus;
   private final h_2 queue;
   private volatile boolean c;

   b(c_2 eventBus) {
      this.eventBus = eventBus;
      this.queue = new h_2();
   }

   public void enqueue(l target, Object event) {
      g_2 pendingPost = g_2.a(target, event);
      synchronized(this) {
         this.queue.a(pendingPost);
         if(!this.c) {
            this.c = true;
            this.eventBus.a().execute(this);
         }
      }
   }

   @Override
   public void run() {
      try {
         while(true) {
            // Wait up to a second for the next post before re-checking under the lock.
            g_2 pendingPost = this.queue.a(1000);
            // Rechecking under the lock closes the gap where a post arrives after the timed wait
            // but before c is cleared.
            if(pendingPost == null) {
               synchronized(this) {
                  pendingPost = this.queue.a();
                  if(pendingPost == null) {
                     this.c = false;
                     break;
                  }
               }
            }

            this.eventBus.a(pendingPost);
         }
      } catch (InterruptedException e) {
         Log.w("Event", Thread.currentThread().getName() + " was interruppted", e);
      } finally {
         // Also clears c after an interruption, so the next enqueue submits a new run.
         this.c = false;
      }

   }
}
