/*
 * Counts steps, and when the count reaches the threshold it sets returnToMenu, sends message 1 to
 * the purchase handler and restarts the count.
 */
package app.game;

import app.ui.PurchaseDialog;
import com.brivira.ajqx.PurchaseManager;

public final class CounterTask extends ActorBehavior {
int count = 0;

int threshold = 5;

@Override
public final void step() {
this.count++;
if (this.count == this.threshold) {
PurchaseDialog.returnToMenu = true;
PurchaseManager.current.mainHandler.sendEmptyMessage(1);
// Resetting here makes the next trigger come another five steps later.
this.count = 0;
}
}

public CounterTask(MapActor actor) {
super(actor);
this.stopped = false;
this.active = true;
this.waiting = true;
int i = 5;
this.mapId = i;
}
}
