/*
 * Raises a flag from the host's bottom Y up to its top Y at a fixed speed scaled by the host's
 * vector scale. start() puts the flag at the bottom and subscribes onTick to the renderer ticker.
 * Each tick lowers Y, and on reaching the top finish() unsubscribes. dispose() unsubscribes only
 * if a rise is still running.
 */
package yo.lib.gl.effects.flag;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.DisplayObject;

public class FlagRiseController {
   private static float RISE_SPEED_VECTOR_PIXELS_PER_SECOND = 50.0F;
   private final FlagPart myHost;
   private boolean myIsStarted;
   private EventListener<Event> onTick = new EventListener<Event>() {
      @Override
      public void onEvent(Event event) {
         float delta = FlagRiseController.this.myHost.getContext().renderer.ticker.deltaMs;
         DisplayObject flag = FlagRiseController.this.myHost.getFlag();
         // Speed is per second, so a 16 ms tick with vector scale 2 moves 16 / 1000 * 50 * 2 = 1.6
         // pixels.
         delta = delta / 1000.0F * FlagRiseController.RISE_SPEED_VECTOR_PIXELS_PER_SECOND * FlagRiseController.this.myHost.getVectorScale();
         FlagRiseController.this.myRiseY -= delta;
         boolean reachedTop = false;
         // Y shrinks as the flag rises, so passing below the top Y is clamped back to it, and the
         // last frame lands exactly on top before finish() runs.
         if(FlagRiseController.this.myRiseY < FlagRiseController.this.myHost.getTopY()) {
            FlagRiseController.this.myRiseY = FlagRiseController.this.myHost.getTopY();
            reachedTop = true;
         }

         flag.setY(FlagRiseController.this.myRiseY);
         if(reachedTop) {
            FlagRiseController.this.finish();
         }

      }
   };
   private float myRiseY = 0.0F;

   public FlagRiseController(FlagPart host) {
      this.myHost = host;
   }

   private void finish() {
      this.myIsStarted = false;
      this.myHost.getContext().renderer.ticker.onTick.remove(this.onTick);
   }

   public void dispose() {
      if(this.myIsStarted) {
         this.finish();
      }

   }

   public void start() {
      this.myIsStarted = true;
      this.myHost.getContext().renderer.ticker.onTick.add(this.onTick);
      this.myRiseY = this.myHost.getBottomY();
      this.myHost.getFlag().setY(this.myHost.getBottomY());
   }
}
