/*
 * Keeps one shared window of the last 20 samples and returns their mean each time a sample is
 * added. Slots holding -1 count as empty, so early averages use only the samples seen so far.
 */
package unnamed;

public class RollingAverage {
    private long[] samples = new long[20];
    private static RollingAverage instance;

    private RollingAverage() {
        for (int i = 0; i < samples.length; i++) {
            samples[i] = -1;
        }
    }

    public static RollingAverage getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new RollingAverage();
        return instance;
    }

    /**
     * Shifts out the oldest sample, then integer-divides the sum of the filled slots: after 10 and
     * 15, 25/2 gives 12.
     */
    public long addSample(long value) {
        if (samples.length - 1 >= 0) {
            System.arraycopy(samples, 1, samples, 0, samples.length - 1);
        }
        samples[samples.length - 1] = value;
        long result = 0;
        int validSamples = 0;
        for (int i = samples.length - 1; i >= 0; i--) {
            if (samples[i]!=-1) {
                validSamples++;
            }
        }
        for (int i = samples.length - 1; i >= 0; i--) {
            if (samples[i]!=-1) {
                result += samples[i];
            }
        }
        return result / validSamples;
    }
}
