/*
 * Moves the panel's projection center from the previous view target to a new one in 40
 * interpolated steps, one about every 37 ms, on a background thread created on first use and
 * parked with wait/notify when idle. moveTo takes the previous target as the start and restarts
 * the count; while the same target keeps arriving, it only re-blends against that target's current
 * coordinates, which may have moved. Step state is changed under the interned "lock" string
 * literal, the same monitor MapRotationAnimator uses.
 */
package unnamed;

/**
 * Slides the map view toward a moving target point
 */
public final class MapPanAnimator implements Runnable {
	private Thread thread;
	public boolean paused;
	private ViewTarget lastTarget;
	private ViewTarget moveFrom;
	private ViewTarget moveTo;
	private double moveX;
	private double moveY;
	private int moveStep;
	private boolean first;
	private final RegattaMapPanel panel;

	public MapPanAnimator(RegattaMapPanel panel) {
		this.panel = panel;
		this.thread = null;
		this.paused = true;
		this.moveTo = null;
		this.moveX = 0;
		this.moveY = 0;
		this.moveStep = 0;
		this.first = false;
	}

	public final void moveTo(ViewTarget target) {
		synchronized("lock"){ // the animation thread interpolates under the same lock
			this.moveTo = target;

			if(target.isSamePoint(lastTarget)){
				if(moveStep < 40) {
					if(!moveFrom.isValid()){
						return;
					}

					// Blends by step count: from x=0 to a target at x=100, step 10 gives
					// (0*30+100*10)/40 = 25.
					moveX = (moveFrom.getX()*(40-moveStep) + 
							target.getX()*moveStep)/40.0;

					moveY = (moveFrom.getY()*(40-moveStep) + 
							target.getY()*moveStep)/40.0;

					this.panel.projection.x = moveX;
					this.panel.projection.y = moveY;
					return;
				} else {
					// Once the slide is complete, follows the target directly and repaints here,
					// since the animation thread pauses after step 40.
					moveX = target.getX();
					moveY = target.getY();
					this.panel.projection.x = moveX;
					this.panel.projection.y = moveY;
					this.panel.repaint();
					return;
				}
			} else {
				// On the first call there is no previous target, so the start is the new target
				// itself and no slide is visible.
				if(!first){
					lastTarget = target;
					moveX = target.getX();
					moveY = target.getY();
					first = true;
				}
				moveStep = 0;
				moveFrom = lastTarget;
				lastTarget = target;
				resume();
			}
		}
	}

	public final void run(){
		while(true){
			try {
				Thread.sleep(37);
				if(paused){
					synchronized(this){
						while(paused){
							wait();
						}
					}
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			try{
				synchronized("lock"){
					if(!moveFrom.isValid()){
						pause();
					} else {
						moveX = (moveFrom.getX()*(40-moveStep) + 
								moveTo.getX()*moveStep)/40.0;

						moveY = (moveFrom.getY()*(40-moveStep) + 
								moveTo.getY()*moveStep)/40.0;

						this.panel.projection.x = moveX;
						this.panel.projection.y = moveY;
					}
				}

				this.panel.repaint();

			} catch(Exception e){
				e.printStackTrace();
				System.out.println("setX-setY failed");
			}

			synchronized("lock"){
				moveStep++;
				if(moveStep > 40){
					pause();
				}
			}

		}
	}

	private synchronized void resume(){
		if(thread == null){
			thread = new Thread(this);
			paused = false;
			thread.start();
		} else if(paused){
			paused = false;
			notify();
		}
	}

	private void pause(){
		paused = true;
	}
}
