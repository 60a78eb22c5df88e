/*
 * Runs the render loop while running is true, redrawing only after setRedraw and otherwise polling
 * every 50 ms. Each pass locks the surface canvas, draws while holding the holder's monitor, and
 * posts the canvas in finally.
 */
package com.calterix.android.maps;

import android.graphics.Canvas;

public class MapViewLoopThread extends Thread {

  private MapView view;
  private volatile boolean running = false;
  private boolean redraw = true;

  public MapViewLoopThread(MapView view) {
    this.view = view;
    setName("MapViewLoopThread");
  }

  public boolean isRunning() {
    return running;
  }

  public void setRunning(boolean running) {
    this.running = running;
  }

  public void setRedraw() {
    redraw = true;
  }

  @Override
  public void run() {

    while (running) {
      if (!redraw) {
        try {
          Thread.sleep(50);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        continue;
      }
      // The flag is cleared before drawing, so a setRedraw that arrives during the draw triggers
      // another pass.
      redraw = false;

      Canvas c = null;
      try {
        c = view.getHolder().lockCanvas();
        synchronized (view.getHolder()) {
          view.onMyDraw(c);
        }
      } finally {
        if (c != null) {
          view.getHolder().unlockCanvasAndPost(c);
        }
      }
    }
  }
}
