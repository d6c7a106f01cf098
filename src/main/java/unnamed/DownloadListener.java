package unnamed;

public interface DownloadListener {

	void reset();

	void setProgress(int maximum);

	void complete();

	void update(final int percent, long timeInMillis);
}
