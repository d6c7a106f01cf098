/*
 * Callbacks for a download's reset, percent progress, completion and transfer rate.
 */
package unnamed;

public interface DownloadListener {

	void reset();

	void setProgress(int percent);

	void complete();

	void update(final int bytesPerSecond, long remainingBytes);
}
