/*
 * Adds telemetry to two connection callbacks: after the base handling runs, it records the
 * connected endpoint and marks the end of socket opening. Both are skipped while the ServerState
 * bridge is active.
 */
package obtator.jconnection;

import obtator.feature.telemetry.Telemetry;
import obtator.iserver.ServerState;

class TelemetryConnection extends JTSAuthConnection {
   final ConnectionSettings settings;

   TelemetryConnection(ConnectionSettings settings, LoginListener params, boolean flag) {
      super(params, flag);
      this.settings = settings;
   }

   @Override
   protected void onConnected() {
      super.onConnected();
      if (!ServerState.getBridge().isActive()) {
         Telemetry.getInstance().recordEndpoint(this.getEndpoint());
      }
   }

   @Override
   protected void onSocketOpened() {
      super.onSocketOpened();
      if (!ServerState.getBridge().isActive()) {
         Telemetry.getInstance().onSocketOpenEnd();
      }

   }
}
