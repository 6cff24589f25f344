/*
 * Collects flags, an executor and a class list, then build hands itself to the c_2 constructor.
 * The constructor sets every flag except e to true and uses one shared cached thread pool; each
 * setter returns this for chaining.
 */
package de.greenrobot.event;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventBusBuilder {
   private static final ExecutorService i = Executors.newCachedThreadPool();
   ExecutorService executorService;
   boolean a;
   boolean b;
   boolean c;
   boolean d;
   boolean e;
   boolean f;
   List<Class<?>> h;

   EventBusBuilder() {
      this.a = true;
      this.b = true;
      this.c = true;
      this.d = true;
      this.f = true;
      this.executorService = i;
   }

   /**
    * Setter letters differ from field letters: a sets f, c sets a, e sets c and f sets e, while b
    * and d match.
    */
   public EventBusBuilder a(boolean value) {
      this.f = value;
      return this;
   }

   public EventBusBuilder b(boolean value) {
      this.b = value;
      return this;
   }

   public EventBusBuilder c(boolean value) {
      this.a = value;
      return this;
   }

   public EventBusBuilder d(boolean value) {
      this.d = value;
      return this;
   }

   public EventBusBuilder e(boolean value) {
      this.c = value;
      return this;
   }

   public EventBusBuilder f(boolean value) {
      this.e = value;
      return this;
   }

   public EventBusBuilder executorService(ExecutorService executorService) {
      this.executorService = executorService;
      return this;
   }

   /**
    * Stores the built instance in the static c_2.q under the c_2 class lock, so it succeeds only
    * once; a second call throws while the first instance stays in place.
    */
   public c_2 installDefaultEventBus() {
      synchronized(c_2.class) {
         if(c_2.q != null) {
            throw new EventBusException("Default instance already exists. It may be only set once before it\'s used the first time to ensure consistent behavior.");
         }

         c_2.q = this.build();
         return c_2.q;
      }
   }

   /**
    * The list is created on the first call, stays null until then, and keeps duplicates and call
    * order.
    */
   public EventBusBuilder a(Class<?> clazz) {
      if(this.h == null) {
         this.h = new ArrayList();
      }

      this.h.add(clazz);
      return this;
   }

   public c_2 build() {
      return new c_2(this);
   }
}
