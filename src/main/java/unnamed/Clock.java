/*
 * Keeps a shared coarse timestamp in currentTime, which readers can see lag by up to one sleep
 * interval. A low-priority daemon thread, started when the class loads, refreshes it in a loop,
 * reading either wall-clock milliseconds or a nanoTime-based count depending on mode.
 */
package unnamed;

import java.util.Random;

/**
 * Coarse clock, updated by a daemon thread once per second.
 */
public class Clock implements Runnable {
  public enum ClockMode {
    MILLISECONDS,
    NANOSECONDS
  }

  private static volatile ClockMode mode = ClockMode.MILLISECONDS;
  private static final Object lock = new Object();

  public static final long randomSeed = new Random().nextLong();

  private static final Clock instance = new Clock();

  public static volatile long currentTime = 0;

  private static volatile long nanoOffset = 0;
  private static volatile long sleepInterval = 1000;
  private static volatile boolean running = true;

  static {
    Thread t = new Thread(instance);
    t.setName("clock");
    t.setPriority(Thread.MIN_PRIORITY);
    // Daemon status lets the JVM exit without stopping this loop.
    t.setDaemon(true);
    t.start();
  }

  private Clock() {
    updateTime();
  }

  @Override
  public void run() {
    while (running) {
      updateTime();

      try {
        // An interrupt only cuts the sleep short; the loop continues while running is true.
        Thread.sleep(sleepInterval);
      } catch (InterruptedException e) {
        // ok.
      }
    }
  }

  private void updateTime() {
    switch (mode) {
      case MILLISECONDS:
        currentTime = System.currentTimeMillis();
        break;
      case NANOSECONDS:
        // Dividing by 1,000,000 turns nanoseconds into milliseconds, so 5,000,000,000 becomes
        // 5000, then nanoOffset shifts it.
        currentTime = (System.nanoTime() / 1000000) + nanoOffset;
        break;
    }
  }

}
