/*
 * Generates a sampled complex damped sinusoid, split into real and imaginary arrays. Callers set
 * the parameters, call clearFID to allocate zeroed arrays of maxNbComplex points, then call
 * createFID, which adds one component onto those arrays, so repeated calls with new parameters sum
 * several components.
 */
package elnovex;

public class HImodel  {

	private int maxNbComplex, nbFidDeadTime;
	private double[] fidRe, fidIm;
	private double dwValue, ampl, decay, freq, phi;
	
	public int setNbFIDDeadTime(int n) { nbFidDeadTime = n; return n; }
	public int setMaxNbComplex(int n) { maxNbComplex = n; return n; }
	public int getMaxNbComplex() { return maxNbComplex; }
	public double setDWvalue(double d) { dwValue = d; return d; }
	public double setAmplitude(double d) { ampl = d; return d; }
	public double setDecay(double d) { decay = d; return d; }
	public double setFrequency(double d) { freq = d; return d; }
	public double setPhi(double d) { phi = d; return d; }
	
	public double[] getFidRe() { return fidRe; }
	public double[] getFidIm() { return fidIm; }
	
	// Clear FID.
	public void clearFID() {

		fidRe = new double[maxNbComplex];
		fidIm = new double[maxNbComplex];
		
		for (int i=0; i<maxNbComplex; i++){
			fidRe[i] = 0.;
			fidIm[i] = 0.;
		}
	}
	
	// Compute FID for given parameters.
	public void createFID() {
		
		double angle=0., tmp = 0.; 
		
		// Dead-time points run backwards in time: with nbFidDeadTime 2, i=2 fills index 0 and i=1
		// fills index 1, with the angle's frequency term and the exponent sign both flipped.
		for (int i=nbFidDeadTime; i>0; i--) {
			
			angle = 2. * Math.PI * freq * i * dwValue + phi;
			tmp = ampl * Math.exp(i * dwValue * decay);
			
			fidRe[nbFidDeadTime - i] += tmp * Math.cos(angle);
			fidIm[nbFidDeadTime - i] += tmp * Math.sin(angle);
		}
		for (int i=0; i<maxNbComplex - nbFidDeadTime; i++) {
			
			angle = -2. * Math.PI * freq * i * dwValue + phi;
			tmp = ampl * Math.exp(-i * dwValue * decay);
			
			fidRe[i + nbFidDeadTime] += tmp * Math.cos(angle);
			fidIm[i + nbFidDeadTime] += tmp * Math.sin(angle);
		}
	}
}
