/*
 * Each enqueue adds one pending post to queue and submits this runnable to the executor from
 * eventBus.a(), so every run removes exactly one post and passes it to eventBus.
 */
package de.greenrobot.event;

class AsyncPoster implements Runnable {
   private final c_2 eventBus;
   private final h_2 queue;

   AsyncPoster(c_2 eventBus) {
      this.eventBus = eventBus;
      this.queue = new h_2();
   }

   public void enqueue(l target, Object event) {
      g_2 pendingPost = g_2.a(target, event);
      this.queue.a(pendingPost);
      this.eventBus.a().execute(this);
   }

   @Override
   public void run() {
      g_2 pendingPost = this.queue.a();
      if(pendingPost == null) {
         throw new IllegalStateException("No pending post available");
      } else {
         this.eventBus.a(pendingPost);
      }
   }
}
