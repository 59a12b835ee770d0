/*
 * Controls one display object of a fir. When it is a Container, the children named body, snow and
 * garland are picked out; otherwise the object itself serves as the body. A Garland is made only
 * if a garland child exists, and it takes the host's ticker, new-year monitor and play state.
 * setPlay, updateLight and dispose forward to it only while it exists. Rotation acts on the whole
 * object, while light color transforms go to body and snow separately.
 */
package yo.lib.gl.effects.fir;

import garland.Garland;

import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayUtil;

public class FirSpray {
   private Fir myHost;
   private DisplayObject myDob;
   private DisplayObject myBody;
   private DisplayObject mySnow;
   private Garland myGarland;
   public float phase = 0.0F;
   public float speed = 1.0F;
   public float amplitude = 1.0F;

   public FirSpray(Fir host, DisplayObject dob, boolean snowVisible) {
      this.myHost = host;
      this.myDob = dob;
      if(dob instanceof Container) {
         Container container = (Container)dob;
         this.myBody = container.getChildByNameOrNull("body");
         this.mySnow = container.getChildByNameOrNull("snow");
         DisplayObject snow = this.mySnow;
         if(snow != null) {
            snow.setVisible(snowVisible);
         }

         // A garland child, if present, must be a Container, or this cast throws.
         Container garland = (Container)container.getChildByNameOrNull("garland");
         if(garland != null) {
            this.myGarland = new Garland(garland, host.getTicker());
            this.myGarland.setNewYearMonitor(host.getNewYearMonitor());
            this.myGarland.setPlay(host.isPlay());
         }
      }

      // Without a body child, the whole object takes the body color transform in updateLight.
      if(this.myBody == null) {
         this.myBody = dob;
      }

   }

   public void dispose() {
      Garland garland = this.myGarland;
      if(garland != null) {
         garland.dispose();
         // Clearing the field makes a second dispose, and later setPlay or updateLight calls, skip
         // the garland.
         this.myGarland = null;
      }

   }

   public void setPlay(boolean play) {
      Garland garland = this.myGarland;
      if(garland != null) {
         garland.setPlay(play);
      }

   }

   // Converts degrees to radians.
   public void setRotation(float degrees) {
      // For example, 90 degrees gives about 1.5708.
      this.myDob.setRotation((float)(degrees * Math.PI / 180.0));
   }

   public void setSnowVisible(boolean visible) {
      DisplayObject snow = this.mySnow;
      if(snow != null) {
         snow.setVisible(visible);
      }

   }

   public void updateLight(float[] bodyTransform, float[] snowTransform, float[] garlandTransform, boolean z) {
      DisplayUtil.setColorTransform(this.myBody, bodyTransform);
      DisplayUtil.setColorTransform(this.mySnow, snowTransform);
      Garland garland = this.myGarland;
      if(garland != null) {
         garland.updateLight(garlandTransform, z);
      }

   }
}
