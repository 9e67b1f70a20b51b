/*
 * Turns the map to a requested angle in 20 equal steps, one every 50 ms, on a background thread
 * created on first use and parked with wait/notify when idle. setTarget restarts the count from
 * the current accumulated angle, so a new target given mid-turn begins from wherever the map is.
 */
package unnamed;

/**
 * Rotating map
 */
public final class MapRotationAnimator implements Runnable {
	private Thread thread;
	private boolean paused;
	private double beginingAngle;
	private double realAngle;
	private double endAngle;
	private double stepAngle;
	private int rotationStep;
	private final RegattaMapPanel panel;

	public MapRotationAnimator(RegattaMapPanel panel) {
		this.panel = panel;
		this.thread = null;
		this.paused = true;
		this.beginingAngle = 0;
		this.realAngle = 0;
		this.endAngle = 0;
		this.stepAngle = 0;
		this.rotationStep = 0;
	}

	public final void setTarget(double targetAngle){			
		// The loops below unwrap one end so the difference lies within π; e.g. from 0.1 to 6.0 the
		// end becomes about -0.283, a step of about -0.019. realAngle itself is never rewrapped.
		beginingAngle = realAngle;
		endAngle = targetAngle;

		// calculate shortest rotation path
		while((endAngle - beginingAngle) > Math.PI){
			endAngle -= 2*Math.PI;
		} 
		while((beginingAngle - endAngle) > Math.PI){
			beginingAngle -= 2*Math.PI;
		}

		stepAngle = (endAngle - beginingAngle) / 20.0;
		rotationStep = 0;
		resume();
	}

	public final void run(){
		while(true){
			try {
				Thread.sleep(50);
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

			// update rotation
			realAngle = realAngle + stepAngle;

			synchronized("lock"){
				RegattaMapPanel.rotateTo(this.panel, realAngle);
			}

			rotationStep = rotationStep + 1;
			if(rotationStep >= 20){
				pause();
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
