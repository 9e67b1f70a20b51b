/*
 * Runs a damped oscillation from one value to another, pushing each value every 20 ms to the wind
 * indicator angle and the wind model's displayed direction, until the swing has decayed or
 * requestStop is called.
 */
package unnamed;

/**
 * Animate a curve from a value to another
 */
public final class EasingThread extends Thread {
	private volatile boolean stopped = false;
	private double from;
	private double to;
	public double result;

	private WindIndicator indicator;
	private WindModel windModel;

	public EasingThread(WindIndicator indicator, double a, double b, WindModel windModel){
		super();
		this.windModel = windModel;

		this.from = a;
		this.to = b;

		this.indicator = indicator;
		this.result = to;
	}

	public final void requestStop(){
		this.stopped = true;
	}

	public final void run(){
		boolean initialized = false;
		double overshoot = (from - to); // initial distance to the target value
		double decayRate = 1;

		double T = 0e-2;
		double a = 0.15;
		double decay = 0d;

		while(!stopped){
			if(initialized && ! (decay > 0.008)){
				break;
			} 
			initialized = true;

			T = T + 0.02; // step in seconds

			// Example from 1.0 to 0.0: at T=0.02 decay is about 0.98 and cos(0.133) about 0.99, so
			// result is about 0.97; the loop ends once decay falls to 0.008, near T=4.84.
			decay = Math.exp(-T * decayRate);
			result = to + decay * overshoot * Math.cos(T/a);

			this.indicator.setAngle(result);
			this.windModel.setDisplayedDirection(result);
			try{
				Thread.sleep(20);
			} catch (InterruptedException e){
				e.printStackTrace();
			}
		}
	}

}
