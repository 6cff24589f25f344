/*
 * Unchecked exception for event bus failures, such as installing a default instance when one
 * already exists.
 */
package de.greenrobot.event;

public class EventBusException extends RuntimeException {
   private static final long serialVersionUID = -2912559384646531479L;

   public EventBusException(String message) {
      super(message);
   }

   public EventBusException(Throwable cause) {
      super(cause);
   }

   public EventBusException(String message, Throwable cause) {
      super(message, cause);
   }
}
