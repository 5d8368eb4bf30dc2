/*
 * A builder-style holder for per-activity options. Each setter stores one value and returns the
 * same instance so calls can be chained, for example new
 * ActivityConfig().setLayoutRes(id).setRequestLocation(true). The getters read the values back. By
 * default all three flags are false and the layout is fragment_container.
 */
package cz.belralix.turistickeznamky;

public class ActivityConfig {
   private boolean requestLocation = false;
   private boolean requestLocationUpdates = false;
   private boolean setupIab = false;
   /**
    * Any caller that never calls setLayoutRes gets this layout.
    */
   private int layoutRes = R.layout.fragment_container;

   public ActivityConfig() {
   }

   public int getLayoutRes() {
      return this.layoutRes;
   }

   public boolean getRequestLocation() {
      return this.requestLocation;
   }

   public boolean getRequestLocationUpdates() {
      return this.requestLocationUpdates;
   }

   public boolean getSetupIab() {
      return this.setupIab;
   }

   /**
    * The layout ID is not checked here, so an invalid ID only fails where the layout is later
    * used.
    */
   public ActivityConfig setLayoutRes(int layout) {
      this.layoutRes = layout;
      return this;
   }

   public ActivityConfig setRequestLocation(boolean request) {
      this.requestLocation = request;
      return this;
   }

   public ActivityConfig setRequestLocationUpdates(boolean request) {
      this.requestLocationUpdates = request;
      return this;
   }

   public ActivityConfig setSetupIab(boolean setup) {
      this.setupIab = setup;
      return this;
   }
}
